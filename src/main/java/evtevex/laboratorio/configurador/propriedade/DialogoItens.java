package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog that edits a list of items as lines of text in a text area.
 */
class DialogoItens extends JDialog implements ActionListener, DisposeListener {
    private JTextArea areaItens = new JTextArea();

    /**
     * Buttons aligned right with 3-pixel gaps.
     */
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    private JButton buttonOk = new JButton("Ok");
    private JButton buttonCancelar = new JButton("Cancelar");

    private boolean ok = false;

    /**
     * Construtor que define o pai da janela e a modalidade.
     * 
     * @param pai
     *            Pai da janela
     * @param titulo
     *            Titulo da janela
     */
    public DialogoItens(Frame pai, String titulo) {
        super(pai, titulo, true);
        // Only a Laboratorio parent gets the dispose-listener registration. The Dialog constructor
        // never registers one.
        if (pai instanceof Laboratorio) {
            ((Laboratorio) pai).addDisposeListener(this);
        }
        iniciar();
        // Centring comes after iniciar, which sets the 300x200 size.
        ScreenUtil.centralizar(this);
    }

    /**
     * Método que cria uma instância da classe.
     * 
     * @param pai
     *            Objeto pai.
     * @param titulo
     *            Valor de título.
     * @return Uma instância.
     */
    public static DialogoItens novaInstancia(Object pai, String titulo) {
        // Parents that are neither Frame nor Dialog give null, so callers must check the result.
        if (pai instanceof Frame) {
            return new DialogoItens((Frame) pai, titulo);
        } else if (pai instanceof Dialog) {
            return new DialogoItens((Dialog) pai, titulo);
        } else {
            return null;
        }
    }

    /**
     * Construtor que define o pai da janela e a modalidade.
     * 
     * @param pai
     *            Pai da janela
     * @param titulo
     *            Titulo da janela
     */
    public DialogoItens(Dialog pai, String titulo) {
        super(pai, titulo, true);
        iniciar();
        ScreenUtil.centralizar(this);
    }

    /**
     * Método que indica se o botão Ok foi clicado.
     * 
     * @return Um boolean.
     */
    public boolean ok() {
        return ok;
    }

    /**
     * Método uitlizado para obter o conteúdo da área.
     * 
     * @return Uma lista de strings.
     */
    public String[] getItens() {
        return StringUtil.separarLinhas(areaItens.getText());
    }

    /**
     * Método utilizado para definir os itens exibidos.
     * 
     * @param itens Uma lista de strings.
     */
    public void setItens(String[] itens) {
        // A null array leaves the current text unchanged instead of clearing it.
        if (itens != null) {
            areaItens.setText(StringUtil.concatenarLinhas(itens));
        }
    }

    /**
     * Executa ações sobre os eventos acionados.
     * 
     * @param e Evento acionado.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == buttonOk || o == buttonCancelar) {
            // ok is recomputed on each click: true for Ok, false for Cancel. Closing the window
            // leaves it unchanged.
            this.ok = (o == buttonOk);
            // Disposing ends the modal wait in the caller, which then reads ok and getItens.
            this.dispose();
        }
    }

    /**
     * Método utilizado na criação da janela e disposição dos componentes.
     * 
     */
    private void iniciar() {
        this.setSize(new Dimension(300, 200));
        this.getContentPane().setLayout(new BorderLayout());

        this.getContentPane().add(new JScrollPane(areaItens), BorderLayout.CENTER);
        this.getContentPane().add(this.panelBotoes, BorderLayout.SOUTH);

        this.panelBotoes.setBorder(BorderFactory.createEtchedBorder());
        this.panelBotoes.add(buttonOk);
        this.panelBotoes.add(buttonCancelar);

        this.buttonOk.addActionListener(this);
        this.buttonCancelar.addActionListener(this);
    }
}
