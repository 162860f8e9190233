var separator = ", ";

function greeting(name) {
    return "Hello" + separator + name;
}
