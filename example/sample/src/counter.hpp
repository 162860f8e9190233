#ifndef COUNTER_HPP
#define COUNTER_HPP

#include <QObject>

class Counter : public QObject
{
    Q_OBJECT
    Q_PROPERTY(int value READ value NOTIFY valueChanged)
    Q_PROPERTY(int step READ step WRITE setStep)

public:
    explicit Counter(QObject *parent = 0);

    int value() const;
    int step() const;
    void setStep(int step);

    Q_INVOKABLE void reset();

public slots:
    void increment();

signals:
    void valueChanged(int value);

private:
    int m_value;
    int m_step;
};

#endif
