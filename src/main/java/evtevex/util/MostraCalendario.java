/*
 * A Swing month-grid date picker. jbInit builds a header with the month and year between previous
 * and next arrows, a seven-column grid of weekday headings above 42 day cells, and a footer that
 * jumps back to today. montaCalendario must run first, because it creates the labels and the
 * Calendar that atualiza, setDate and the key actions read. The shared Calendar holds the month on
 * display, diaInicial the day number painted as the chosen day, and pos the cell under the
 * keyboard cursor. Choosing a day by click or Enter formats it into dataSelecionada, notifies the
 * listeners, fills the target text field and hides an enclosing JPopupMenu.
 */
package evtevex.util;

import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class MostraCalendario extends JPanel
{
    /**
     * Children are painted first, then a horizontal rule is drawn at y=47, 5 pixels in from each
     * side, on top of whatever the panel shows at that height.
     */
    private JPanel principal = new JPanel(new BorderLayout()){
        public void paint(Graphics g) {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;
            g.drawLine(5,47,this.getSize().width-5,47);
        }
    };
    private JPanel panelTopo = new JPanel(new BorderLayout());
    private JPanel panelMes = new JPanel(new FlowLayout());
    private JPanel panelAnterior = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelProximo = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JLabel labelMesAno = new JLabel();
    private JLabel labelProximo = new JLabel("\u25BA");
    private JLabel labelAnterior = new JLabel("\u25C4");
    /**
     * Seven columns with as many rows as needed. The first seven children are the weekday headings
     * and the next 42 are the day cells, which gives one heading row and six week rows.
     */
    private JPanel dias = new JPanel(new GridLayout(0,7,2,2));
    /**
     * Used for the keyboard cursor and for mouse hover.
     */
    private Color corSelecionado = UIManager.getColor("Table.selectionBackground");
    /**
     * Used with white text for the cell whose number equals diaInicial.
     */
    private Color corDiaSelecionado = new Color(82,145,255);
    private JTextField campoDestino;
    private JPanel panelHoje = new JPanel(new FlowLayout());
    private String dataInicial = "";
    private String dataSelecionada = "";
    /**
     * Day of month of dataInicial. atualiza compares only this number, so the same day number is
     * highlighted in whatever month is displayed.
     */
    private int diaInicial = 0;
    /**
     * Format for every date exchanged with the text field, setDate, the listeners and the initial
     * value.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Month names come from the default locale.
     */
    protected SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
    protected Calendar calendar;
    private boolean apresentarHora = false;

    /**
     * Six weeks of seven cells. This is enough for any month: the latest a 1st can fall is
     * Saturday, at offset 6, and 6 + 31 = 37 cells.
     */
    private JLabel[] lDias = new JLabel[42];
    KeyListener[] listeners = null;
    private ArrayList<ListenerMostraCalendario> listener = new ArrayList<ListenerMostraCalendario>();

    /**
     * Builds nothing. montaCalendario must be called before setDate or any navigation, because the
     * lDias entries and calendar are still null.
     */
    public MostraCalendario()
    {
    }

    public MostraCalendario(JTextField owner,  String dataInicial, JPopupMenu p)
    {
        montaCalendario(owner, dataInicial, p, false);
    }

    /**
     * owner may be null, in which case no field is filled. Any exception during setup, such as a
     * dataInicial that dateFormat cannot parse in jbInit, is caught below and shown through
     * ErrorLogger instead of being thrown.
     */
    public void montaCalendario(JTextField owner,  String dataInicial, JPopupMenu p, boolean apresentarHora)
    {
        try
        {
            if (owner != null)
            {
                this.campoDestino = owner;
                this.campoDestino.setName("campoDestino");
            }

            this.apresentarHora = apresentarHora;

            // A blank initial date selects today, formatted as dd/MM/yyyy.
            if (dataInicial.trim().length() == 0)
            {
                this.dataInicial = dateFormat.format(new java.util.Date());
            }
            else
            {
                this.dataInicial = dataInicial;
            }

            // Must come before setDate, because it creates the day labels and the Calendar that
            // atualiza draws from.
            jbInit();

            // Records diaInicial and redraws the month that jbInit already set from dataInicial.
            setDate(this.dataInicial);

            // Puts the keyboard cursor on the cell showing the initial day and paints it in the
            // cursor colour, over the chosen-day colour atualiza gave it. The text check before
            // parseInt skips the blank padding cells.
            for (int i = 0; i < lDias.length; i++)
            {
                if (!Funcoes.textoVazio(lDias[i].getText()) && Integer.parseInt(lDias[i].getText()) == diaInicial)
                {
                    pos = i;

                    lDias[pos].setBackground(corSelecionado);
                    lDias[pos].setOpaque(true);

                    break;
                }
            }

            // Each keystroke is built with onKeyRelease true, so its action fires when the key is
            // released. Escape hides the picker and requests focus on it.
            ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),"FechaCalendario", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    setVisible(false);
                    grabFocus();
                }
            });

            ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, true),"Direita", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    pos++;

                    // Stepping past the last day or into a trailing blank cell flips to the next
                    // month and moves the cursor to the first filled cell, which is day 1.
                    if (pos < 0 || pos >= lDias.length ||
                        Funcoes.textoVazio(lDias[pos].getText()))
                    {
                        proximo();

                        for (pos = 0; pos < lDias.length; pos++)
                        {
                            if (lDias[pos] != null && !Funcoes.textoVazio(lDias[pos].getText()))
                            {
                                atualiza();
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Every cell is restored first so that only the new cursor cell keeps the
                        // cursor colour.
                        limpaLabels();

                        lDias[pos].setBackground(corSelecionado);
                        lDias[pos].setOpaque(true);
                    }
                }
            });

            ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, true),"Esquerda", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    pos--;

                    // Mirror of the right arrow: stepping before day 1 flips to the previous month
                    // and moves the cursor to its last day.
                    if (pos < 0 || pos >= lDias.length ||
                        Funcoes.textoVazio(lDias[pos].getText()))
                    {
                        anterior();

                        for (pos = lDias.length-1; pos >= 0; pos--)
                        {
                            if (lDias[pos] != null && !Funcoes.textoVazio(lDias[pos].getText()))
                            {
                                atualiza();
                                break;
                            }
                        }
                    }
                    else
                    {
                        limpaLabels();

                        lDias[pos].setBackground(corSelecionado);
                        lDias[pos].setOpaque(true);
                    }
                }
            });

            ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true),"Acima", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The old position is kept so that its column, posAnt % 7, can be reused after
                    // the month changes.
                    int posAnt = pos;

                    pos -= 7;

                    if (pos < 0 || pos >= lDias.length ||
                        Funcoes.textoVazio(lDias[pos].getText()))
                    {
                        anterior();

                        pos = posAnt % 7;

                        pos = lDias.length-1;

                        // Scans back from the last cell to the last filled cell in posAnt's
                        // column, which is the same weekday in the previous month's final week.
                        // Example: posAnt 10 is column 3, so the scan tests 38, then 31, and stops
                        // at the first cell with a number. Every column holds at least four days
                        // of any month, so the scan always stops on a filled cell.
                        while (pos >= 0 && (pos % 7 != posAnt % 7 ||
                               Funcoes.textoVazio(lDias[pos].getText())))
                        {
                            pos--;
                        }

                        while (pos >= 0 && Funcoes.textoVazio(lDias[pos].getText()))
                        {
                            pos--;
                        }

                        while (pos >= 0 && Funcoes.textoVazio(lDias[pos].getText()))
                        {
                            pos--;
                        }

                        atualiza();
                    }
                    else
                    {
                        limpaLabels();

                        lDias[pos].setBackground(corSelecionado);
                        lDias[pos].setOpaque(true);
                    }
                }
            });

            ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true),"Abaixo", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The old position is kept so that the search in the next month starts in the
                    // same column.
                    int posAnt = pos;

                    pos += 7;

                    if (pos < 0 || pos >= lDias.length ||
                        Funcoes.textoVazio(lDias[pos].getText()))
                    {
                        proximo();

                        // Starts at posAnt's column in the first row of the next month and walks
                        // forward to the first filled cell. Example: posAnt 37 (column 2, Tuesday)
                        // with a month starting on Thursday: cells 2 and 3 are blank, so pos
                        // becomes 4, which is day 1.
                        pos = posAnt % 7;

                        while (pos < lDias.length &&
                               Funcoes.textoVazio(lDias[pos].getText()))
                        {
                            pos++;
                        }

                        atualiza();
                    }
                    else
                    {
                        limpaLabels();

                        lDias[pos].setBackground(corSelecionado);
                        lDias[pos].setOpaque(true);
                    }
                }
            });

            ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),"Enter", new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Enter commits the cursor cell in the same way as a mouse click, and does
                    // nothing on a blank cell.
                    if (lDias[pos].getText().trim().length() > 0)
                    {
                        // calendar already holds the displayed month, so setting the day of month
                        // gives the full date.
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(lDias[pos].getText()));

                        dataSelecionada = dateFormat.format(calendar.getTime());
                        fireListenerMostraCalendario();
                        if (campoDestino != null)
                        {
                            // With apresentarHora, the current time from Funcoes.formataHora is
                            // appended after a space.
                            campoDestino.setText(apresentarHora ? dataSelecionada + " " + Funcoes.formataHora(new Date(), false) : dataSelecionada);
                            campoDestino.grabFocus();
                        }
                        // When the picker sits directly in a JPopupMenu, hiding the popup closes
                        // it after a choice.
                        if (getParent() instanceof JPopupMenu)
                        {
                            ((JPopupMenu)getParent()).setVisible(false);
                        }
                    }
                }
            });
            
        }
        catch(Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "MostraCalendario");
        }

    }

    /**
     * Resets every cell to its resting look. The cell whose number equals diaInicial gets the
     * chosen-day colours with white text; all other cells become transparent on the header label's
     * background. Other foregrounds are left untouched, so Sunday blue survives.
     */
    private void limpaLabels()
    {
        if (lDias != null && lDias.length > 0)
        {
            for (int i = 0; i < lDias.length; i++)
            {
                if (!Funcoes.textoVazio(lDias[i].getText()) && Integer.parseInt(lDias[i].getText()) == diaInicial)
                {
                    lDias[i].setBackground(corDiaSelecionado);
                    lDias[i].setForeground(Color.white);
                    lDias[i].setOpaque(true);
                }
                else
                {
                    lDias[i].setBackground(labelMesAno.getBackground());
                    lDias[i].setOpaque(false);
                }
            }
        }
    }

    /**
     * Assembles the component tree, then creates the Calendar from dataInicial. dateFormat.parse
     * throws ParseException for text not in dd/MM/yyyy, and that exception propagates to
     * montaCalendario.
     */
    private void jbInit() throws Exception {
        this.setName("MostraCalendario");
        this.setLayout(new BorderLayout());
        this.add(principal, BorderLayout.CENTER);
        this.setSize(new Dimension(250, 210));
        panelTopo.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLACK));
        principal.setBorder(ScreenUtil.criarBordaVazia());
        principal.add(panelTopo, BorderLayout.NORTH);
        principal.add(panelHoje, BorderLayout.SOUTH);
        panelAnterior.add(labelAnterior);
        panelProximo.add(labelProximo);
        panelTopo.add(panelAnterior, BorderLayout.WEST);
        panelTopo.add(panelProximo, BorderLayout.EAST);
        panelTopo.add(panelMes, BorderLayout.CENTER);
        panelHoje.setPreferredSize(new Dimension(10,15));
        // Footer label showing today's date; clicking it returns the picker to today.
        JLabel labelHoje = new JLabel("Hoje: " + Funcoes.formataData("dd/MM/yyyy", new Date()));
        labelHoje.setFont(new Font(labelHoje.getFont().getFontName(), Font.PLAIN, 9));
        labelHoje.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelHoje.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // setDate on its own only changes the highlighted day number and redraws the month
                // already shown. A fresh Calendar is therefore set to the new dataInicial and
                // atualiza runs again to show today's month. If parsing fails, the fresh instance
                // already holds the current time.
                MostraCalendario.this.setDate(Funcoes.formataData("dd/MM/yyyy", new Date()));
                calendar = Calendar.getInstance();

                try
                {
                    calendar.setTime(dateFormat.parse(dataInicial));
                }
                catch (ParseException ex)
                {
                }
                atualiza();
            }
        });
        labelHoje.setName("labelHoje");
        panelHoje.add(labelHoje);
        labelMesAno.setName("labelMesAno");
        labelMesAno.setFont(labelMesAno.getFont().deriveFont(Font.BOLD));
        panelMes.add(labelMesAno);
        labelProximo.setName("labelProximo");
        labelProximo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelProximo.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                proximo();
            }
        });
        labelAnterior.setName("labelAnterior");
        labelAnterior.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        labelAnterior.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                anterior();
            }
        });

        // One listener is shared by all 42 day cells. The event source identifies the cell, and
        // blank padding cells are ignored.
        MouseListener mouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (((JLabel)e.getSource()).getText().trim().length() > 0)
                {
                    MostraCalendario.this.calendar.set(Calendar.DAY_OF_MONTH,
                        Integer.parseInt(((JLabel)e.getSource()).getText()));

                    // The chosen date is formatted before the listeners fire, because
                    // fireListenerMostraCalendario reads dataSelecionada.
                    dataSelecionada = dateFormat.format(calendar.getTime());
                    fireListenerMostraCalendario();

                    ((JLabel)e.getSource()).setBackground(labelMesAno.getBackground());
                    ((JLabel)e.getSource()).setOpaque(false);

                    if (campoDestino != null)
                    {
                        campoDestino.setText(apresentarHora ? dataSelecionada + " " + Funcoes.formataHora(new Date(), false) : dataSelecionada);
                        campoDestino.grabFocus();
                    }
                    if (getParent() instanceof JPopupMenu)
                    {
                        ((JPopupMenu)getParent()).setVisible(false);
                    }
                }
            }
            // Filled cells take the hover colour while the pointer is over them.
            public void mouseEntered(MouseEvent e)
            {
                if (((JLabel)e.getSource()).getText().trim().length() > 0)
                {
                    ((JLabel)e.getSource()).setBackground(corSelecionado);
                    ((JLabel)e.getSource()).setOpaque(true);
                }

            }
            // Restores the same resting look that limpaLabels gives this cell.
            public void mouseExited(MouseEvent e)
            {
                if (((JLabel)e.getSource()).getText().trim().length() > 0)
                {
                    if (Integer.parseInt(((JLabel)e.getSource()).getText()) == diaInicial)
                    {
                        ((JLabel)e.getSource()).setBackground(corDiaSelecionado);
                        ((JLabel)e.getSource()).setForeground(Color.white);
                        ((JLabel)e.getSource()).setOpaque(true);
                    }
                    else
                    {
                        ((JLabel)e.getSource()).setBackground(labelMesAno.getBackground());
                        ((JLabel)e.getSource()).setOpaque(false);
                    }
                }
            }
        };

        // Headings run Sunday to Saturday, so a column index equals Calendar.DAY_OF_WEEK - 1.
        // atualiza relies on this when it offsets day 1.
        for (int i = 0;i<7; i++)
        {
            JLabel label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setOpaque(true);

            switch(i)
            {
                case 0:
                {
                    label.setText("Dom");
                    label.setForeground(Color.blue);
                    break;
                }
                case 1:
                {
                    label.setText("Seg");
                    break;
                }
                case 2:
                {
                    label.setText("Ter");
                    break;
                }
                case 3:
                {
                    label.setText("Qua");
                    break;
                }
                case 4:
                {
                    label.setText("Qui");
                    break;
                }
                case 5:
                {
                    label.setText("Sex");
                    break;
                }
                // Covers i = 6, Saturday.
                default:
                {
                    label.setText("Sáb");
                    break;
                }
            }

            dias.add(label, i);
        }

        // Added after the headings, so cell i sits in column i % 7 and week row i / 7.
        for (int i = 0;i<lDias.length; i++)
        {
            lDias[i] = new JLabel("");
            lDias[i].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            lDias[i].addMouseListener(mouseListener);
            lDias[i].setHorizontalAlignment(SwingConstants.CENTER);

            dias.add(lDias[i]);
        }

        principal.add(dias, BorderLayout.CENTER);

        calendar = Calendar.getInstance();
        calendar.setTime(dateFormat.parse(dataInicial));

        atualiza();

    }

    public void setOwner(JTextField owner)
    {
        if (owner != null)
        {
            this.campoDestino = owner;
        }
    }

    /**
     * Calendar.add clamps the day to the target month's length. For example, the 31 March that
     * atualiza leaves behind becomes 28 or 29 February, still inside February, and atualiza then
     * moves back to the 1st.
     */
    private void anterior()
    {
        calendar.add(Calendar.MONTH, -1);
        atualiza();
    }

    private void proximo()
    {
        calendar.add(Calendar.MONTH, 1);
        atualiza();
    }

    /**
     * Redraws the grid for calendar's month. DAY_OF_WEEK of the 1st runs from 1 (Sunday) to 7
     * (Saturday), so DAY_OF_WEEK - 1 leading cells are blanked and day d goes to cell d - 1 + that
     * offset. Example: a 30-day month starting on Wednesday (4) blanks cells 0 to 2, puts day 1 in
     * cell 3 and day 30 in cell 32, and blanks cells 33 to 41. calendar is left on the month's
     * last day.
     */
    private void atualiza()
    {
        labelMesAno.setText(monthFormat.format(calendar.getTime()));
        // Moves to the 1st so that DAY_OF_WEEK gives the weekday the month starts on.
        calendar.set(Calendar.DAY_OF_MONTH,1);
        int diaInitial = calendar.get(Calendar.DAY_OF_WEEK);
        int diasNoMes = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dia = 0;
        for (int k = 0; k < diaInitial - 1; ++k)
        {
            lDias[k].setText("");
            lDias[k].setOpaque(false);
            lDias[k].setBackground(labelMesAno.getBackground());
        }

        int diferenca = diaInitial-1;

        for (; dia < diasNoMes; dia++)
        {
            lDias[dia + diferenca].setText(String.valueOf(dia+1));

            calendar.set(Calendar.DAY_OF_MONTH, dia+1);

            // Only the day number is compared, not the month or year.
            if (calendar.get(Calendar.DAY_OF_MONTH) == diaInicial)
            {
                lDias[dia + diferenca].setOpaque(true);
                lDias[dia + diferenca].setBackground(corDiaSelecionado);
                lDias[dia + diferenca].setForeground(Color.white);
            }
            else
            {
                lDias[dia + diferenca].setOpaque(false);
                lDias[dia + diferenca].setBackground(labelMesAno.getBackground());
                lDias[dia + diferenca].setForeground(labelMesAno.getForeground());
            }

            // Domingos em azul
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            {
                // Set after the colour branch above, so blue replaces white when the chosen day
                // falls on a Sunday.
                lDias[dia + diferenca].setForeground(Color.blue);
            }
            
            if (diaInitial == 6)
            {
                diaInitial = 0;
            }
            else
            {
                diaInitial++;
            }

        }

        // Blanks every cell after the month's last day.
        for (int i = dia+diferenca; i < lDias.length; i++)
        {
            lDias[i].setText("");
            lDias[i].setOpaque(false);
            lDias[i].setBackground(labelMesAno.getBackground());
        }

    }

    /**
     * Empty until a day is chosen; after that it holds the day in dd/MM/yyyy.
     */
    public String getDate()
    {
        return dataSelecionada;
    }

    /**
     * Stores data as dataInicial, takes its day of month as diaInicial, then redraws the month
     * already on display; calendar is not moved to data's month. If data fails to parse,
     * diaInicial keeps its previous value while dataInicial still takes the new text.
     */
    public void setDate(String data)
    {
        this.dataInicial = data;
        // The "d" pattern gives the day without padding, for example "7", ready for parseInt.
        SimpleDateFormat dayFormat = new SimpleDateFormat("d");

        try
        {
            diaInicial = Integer.parseInt(dayFormat.format(dateFormat.parse(dataInicial)));
        }
        catch (Exception ex)
        {

        }
        
        atualiza();

    }

    public void addListener(ListenerMostraCalendario l)
    {
        // contains compares with equals, so a listener equal to one already registered is not
        // added again.
        if (!listener.contains(l))
            listener.add(l);
    }

    public void removeListener(ListenerMostraCalendario l)
    {
        listener.remove(l);
    }

    public void fireListenerMostraCalendario()
    {
        for (ListenerMostraCalendario l: listener)
        {
            // Each listener gets null when Funcoes.verificaData rejects dataSelecionada.
            l.dataSelecionada(Funcoes.verificaData(dataSelecionada) ? Funcoes.stringToDate(dataSelecionada):null);
        }
    }

    /**
     * Index into lDias of the keyboard cursor. It is updated by montaCalendario and the arrow
     * actions, and read by Enter.
     */
    int pos = 0;
}
