/*
 * Opens a frame that stacks four bordered Jjj labels in a printable panel, with a Print button
 * below them. The panel is registered with a PrinterJob, so pressing Print shows the printer
 * dialog and then calls the panel's print method for a single page. That method paints the whole
 * panel, labels included, into the printer graphics. Closing the window ends the JVM.
 */
package evtevex.testes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class ImprimirJLabel extends JFrame {

    public ImprimirJLabel() {
        addWindowListener(
                new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });

        String head = "<html>";
        // Because this piece starts with ">", the loop builds text such as "<html>6>When
        // <i>all</i> ..." for i = 6.
        String dylanThomas = ">When <i>all</i> my <b>five</b> and country senses see</html>";
        JButton printButton = new JButton("Print");
        PrintablePanel labelPanel = new PrintablePanel();
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        labelPanel.setLayout(gridBagLayout1);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        // Here i runs from 6 to 9, which gives four labels with font sizes 11 to 14 placed in rows
        // 5 to 8. GridBagLayout gives the unused rows 0 to 4 no height, so the labels sit directly
        // one below another.
        for (int i = 6; i < 10; i++) {
            String text = head + i + dylanThomas;
            Jjj label = new Jjj(text);
            label.setBorder(new LineBorder(Color.BLACK, 1));
            label.setFont(
                    new Font(label.getFont().getName(), label.getFont().getStyle(), i + 5));
            constraints.gridy = i - 1;
            gridBagLayout1.setConstraints(label, constraints);
            labelPanel.add(label);
        }

        JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new BorderLayout());
        panel.add(labelPanel, "Center");
        panel.add(printButton, "South");
        final PrinterJob prnJob = PrinterJob.getPrinterJob();

        // The panel itself is the Printable, so prnJob.print() calls PrintablePanel.print.
        prnJob.setPrintable(labelPanel);

        printButton.addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent evt) {

                        // printDialog() returns false when the user cancels, and in that case
                        // nothing is printed.
                        if (prnJob.printDialog()) {
                            try {
                                prnJob.print();
                            } catch (PrinterException e) {
                                e.printStackTrace();
                                System.err.println("Printing error " + e.toString());
                            }
                        }
                    }
                });
    }

    public static void main(String argv[]) {
        JFrame frame = new ImprimirJLabel();
        frame.setLocation(400, 100);
        frame.pack();
        frame.setVisible(true);
    }

    private class PrintablePanel extends JPanel implements Printable {

        public PrintablePanel() {
            super();
        }

        @Override
        public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
            // Only page 0 exists. Returning NO_SUCH_PAGE for index 1 or higher ends the print job
            // after one page.
            if (pageIndex != 0) {
                return NO_SUCH_PAGE;
            }
            Graphics2D g2 = (Graphics2D) g;
            // The origin is moved to the imageable area so the painted panel starts inside the
            // page margins.
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // Double buffering is turned off only while painting into the printer graphics, and it
            // is turned back on before returning.
            setDoubleBuffered(false);
            paint(g2);
            setDoubleBuffered(true);
            return PAGE_EXISTS;
        }
    }
}
