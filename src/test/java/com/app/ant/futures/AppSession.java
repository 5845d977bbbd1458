/*
 * Runs the app as an interactive session rather than a test. main runs this class through JUnit so
 * Robolectric can boot the app. Each line of standard input is then a command handed to Phone, and
 * the screen is printed after the launch and after every command. A failing command is printed and
 * the loop carries on; the session ends at end of input or on quit.
 */
package com.app.ant.futures;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The app "as a phone" (not a test): boots the app under Robolectric against the stand-in server at the app's own
 * address, then reads commands from standard input and prints the screen after each. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {

    public static void main(String[] args) {
        // Exit status is 0 only when the run finished without failure.
        System.exit(JUnitCore.runClasses(AppSession.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Auto-flushing UTF-8 output, so Chinese screen text appears at once.
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        Phone phone = new Phone();
        phone.launch();
        out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // A limit of 3 keeps the text of type, spaces included, in one word.
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    // Takes everything after the command word, so texts with spaces can be tapped.
                    case "tap": phone.tap(line.trim().substring(4).trim()); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "swipe": phone.swipe(w[1], w.length > 2 && w[2].equals("back") ? -1 : 1); break;
                    // Pulls down unless the third word is up.
                    case "pull": phone.pull(w[1], w.length < 3 || !w[2].equals("up")); break;
                    case "back": phone.back(); break;
                    case "home": phone.home(); break;
                    case "return": phone.comeBack(); break;
                    case "restart": phone.restart(); break;
                    case "launch": phone.launch(); break;
                    case "link": out.println(phone.link(w[1]) ? "(应用处理了链接)" : "(网页打开了链接)"); break;
                    case "call": out.println("返回: " + (w.length > 2 ? phone.call(w[1], w[2]) : phone.call(w[1]))); break;
                    case "wait": phone.waitMs(Long.parseLong(w[1])); break;
                    case "screen": case "": break;
                    case "quit": return;
                    default: out.println("命令: tap <id|文字> | type <id> <文字> | swipe <id> [back] | pull <id> [down|up] | link <url> | call <方法> [参数] | back | home | return | restart | launch | wait <毫秒> | screen | quit");
                }
            } catch (AssertionError | RuntimeException | ReflectiveOperationException e) {
                // Shows the wrapped cause when there is one, else the message.
                out.println("!! " + (e.getCause() != null ? e.getCause() : e.getMessage()));
            }
            out.print(phone.screen());
        }
    }
}
