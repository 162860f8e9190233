import bb.cascades 1.0

Button {
    id: root
    property string label: "Button"
    property int presses: 0
    signal pressedTwice()

    text: label
    onClicked: {
        presses = presses + 1;
        if (presses % 2 == 0) {
            root.pressedTwice();
        }
    }

    function reset() {
        presses = 0;
    }
}
