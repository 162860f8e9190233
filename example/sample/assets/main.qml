import bb.cascades 1.0
import "util.js" as Util

Page {
    id: mainPage
    property string caption: "Hello"
    signal captionTapped(string text)

    Container {
        Label {
            id: title
            text: Util.greeting(mainPage.caption)
        }
        MyButton {
            label: "Press"
            onPressedTwice: mainPage.captionTapped(title.text)
        }
        ImageView {
            imageSource: "asset:///images/bg.png"
        }
        Counter {
            id: counter
            step: 2
        }
    }
}
