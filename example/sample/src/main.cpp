#include <bb/cascades/Application>
#include <bb/cascades/QmlDocument>
#include <bb/cascades/AbstractPane>

#include "counter.hpp"

using namespace bb::cascades;

Counter::Counter(QObject *parent) : QObject(parent), m_value(0), m_step(1) {}
int Counter::value() const { return m_value; }
int Counter::step() const { return m_step; }
void Counter::setStep(int step) { m_step = step; }
void Counter::reset() { m_value = 0; emit valueChanged(m_value); }
void Counter::increment() { m_value += m_step; emit valueChanged(m_value); }

Q_DECL_EXPORT int main(int argc, char **argv)
{
    Application app(argc, argv);
    qmlRegisterType<Counter>("sample.counter", 1, 0, "Counter");

    QmlDocument *qml = QmlDocument::create("asset:///main.qml").parent(&app);
    AbstractPane *root = qml->createRootObject<AbstractPane>();
    Application::instance()->setScene(root);

    return Application::exec();
}
