/*
 * Drives a two-level menu: a root with two fixed entries and an online list from
 * AppConfig.loadList(3), both built by refresh according to the static state byte. Picking a list
 * row starts a RecordScreen send with that row's id. The second root entry opens a numeric TextBox
 * whose OK command redeems the key through an ExpiryRecord, then sets the main menu's expiry or
 * attempt count. state, labels, actions and itemTable are static, so all instances share them, and
 * each constructor call rebuilds them.
 */
package ru.selletra.gdz;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.AppConfig;
import unnamed.ExpiryRecord;
import unnamed.ScrollMenu;
import unnamed.TextPage;

/**
 * Главный экран приложения. Предлагает два раздела: онлайн-список и ввод
 * ключа доступа, который проверяет {@link ExpiryRecord}.
 */
public final class MainMenuScreen extends ScrollMenu implements CommandListener {

    /** 0 — корневое меню; 1 — онлайн-список. */
    private static byte state = 0;
    /** Список подписей для корневого меню. */
    private static Vector labels;
    /** Соответствующие коды действий для корневого меню. */
    private static Vector actions;
    /** Таблица онлайн-списка, по три элемента на пункт. */
    public static Vector itemTable;

    /** Команда «OK» для текстбокса ввода ключа. */
    private final Command okCommand;
    /** Команда «Назад» для текстбокса ввода ключа. */
    private final Command cancelCommand;
    /** Текстовое поле для ввода ключа. */
    private TextBox inputBox;
    /** Флаг, что предыдущая проверка ключа не удалась. */
    private boolean invalidInput;

    public MainMenuScreen() {
        // labels and actions are parallel: root row i runs the action code stored at index i.
        labels = new Vector();
        actions = new Vector();
        labels.addElement(AppConfig.text(38));
        actions.addElement(new Integer(0));
        labels.addElement(AppConfig.text(37));
        actions.addElement(new Integer(1));
        okCommand = new Command(AppConfig.text(20),
                Command.OK, 1);
        cancelCommand = new Command(AppConfig.text(5),
                Command.BACK, 0);
        // Entries come in triples, with the label at 3k and the id at 3k+1.
        itemTable = AppConfig.loadList(3);
    }

    public final void refresh() {
        // The inherited reset empties the rows, so each refresh rebuilds them from state.
        super.reset();
        setHeaderImage(AppConfig.images[4]);
        switch (state) {
        case 0:
            setHeaderText(AppConfig.text(35));
            if (labels.size() > 0) {
                for (final Enumeration e = labels.elements(); e
                        .hasMoreElements();) {
                    addItem((String) e.nextElement());
                }
            }
            break;
        case 1:
            setHeaderText(AppConfig.text(38));
            final int osize = itemTable.size();
            if (osize > 0) {
                // Only every third element is a label: a six-element table gives two rows, taken
                // from elements 0 and 3.
                for (int i = 0; i < osize;) {
                    addItem((String) itemTable.elementAt(i));
                    i += 3;
                }
            }
            break;
        default:
            break;
        }
        setSoftkeys(AppConfig.text(4), AppConfig
                .text(5));
        repaint();
    }

    /** Открывает текстовое поле для ввода ключа активации. */
    private void showInputBox() {
        String title;
        if (invalidInput) {
            // The error title shows once; the flag then clears, so the next box uses the normal
            // title.
            invalidInput = false;
            title = AppConfig.text(40);
        } else
            title = AppConfig.text(37);
        // A new box of at most 20 digits is built each time, so earlier input is not kept.
        inputBox = new TextBox(title, "", 20, TextField.NUMERIC);
        inputBox.addCommand(cancelCommand);
        inputBox.addCommand(okCommand);
        inputBox.setCommandListener(this);
        SelleTraRuGdz.display.setCurrent(inputBox);
    }

    public final void keyPressed(final int keyCode) {
        final int action = AppConfig.mapKey(keyCode);
        switch (action) {
        case Canvas.FIRE:
        case Canvas.KEY_NUM5:
        case 1000002:
            switch (state) {
            case 0:
                // selectedIndex indexes actions, which matches only while rows keep the order in
                // which labels were added.
                final int key = ((Integer) actions
                        .elementAt(selectedIndex)).intValue();
                switch (key) {
                case 0:
                    state = 1;
                    refresh();
                    break;
                case 1:
                    showInputBox();
                    break;
                default:
                    break;
                }
                break;
            case 1:
                final RecordScreen recordScreen = new RecordScreen();
                // Row i maps to element 3i+1, so row 1 sends element 4.
                recordScreen.startSendById((String) itemTable.elementAt(
                        selectedIndex * 3 + 1));
                SelleTraRuGdz.display.setCurrent(recordScreen);
                break;
            default:
                break;
            }
            break;
        case 1000001:
        case 1000003:
            switch (state) {
            case 0:
                // Back from the root shows the download screen; back from the list returns to the
                // root.
                SelleTraRuGdz.display.setCurrent(SelleTraRuGdz.downloadScreen);
                break;
            case 1:
                state = 0;
                refresh();
                break;
            default:
                break;
            }
            break;
        default:
            handleAction(keyCode);
            break;
        }
    }

    public final void commandAction(final Command c, final Displayable d) {
        // Commands from any other displayable are ignored.
        if (d == inputBox) {
            if (c == cancelCommand) {
                state = 0;
                refresh();
                SelleTraRuGdz.display.setCurrent(this);
            } else if (c == okCommand) {
                final String key = inputBox.getString();
                try {
                    final ExpiryRecord record = new ExpiryRecord(
                            AppConfig.getRecordName(4));
                    // Only a redeemed key reaches the expiry check. Otherwise the box reopens with
                    // the error title.
                    if (record.redeemKey(key)) {
                        final long stamp = record.getExpiry();
                        // An expiry still in the future is stored; one already passed sets
                        // attempts to 1 instead.
                        if (stamp > AppConfig.now())
                            SelleTraRuGdz.mainMenu.setExpiry(stamp);
                        else {
                            SelleTraRuGdz.mainMenu.setAttempts(1);
                        }
                        final TextPage textPage = new TextPage();
                        textPage.setText(AppConfig.text(41));
                        textPage.setSoftkeys(
                                AppConfig.text(20), "");
                        SelleTraRuGdz.display.setCurrent(textPage);
                    } else {
                        invalidInput = true;
                        showInputBox();
                    }
                    record.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Возвращает меню в корневое состояние. */
    public static void resetState() {
        // Does not call refresh, so the change appears on the next refresh.
        state = 0;
    }
}
