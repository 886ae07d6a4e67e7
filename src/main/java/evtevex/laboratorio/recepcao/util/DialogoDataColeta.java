package evtevex.laboratorio.recepcao.util;

import evtevex.comum.padroes.FrmPadrao;
import evtevex.comum.padroes.TeclasEvent;
import evtevex.comum.padroes.TeclasListener;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Description: Interface usada para exibir dialogo de dados referentes a coleta.</p>
 */

public class DialogoDataColeta extends JDialog implements DisposeListener {
    private JLabel lblData = new JLabel("Data:");
    private JLabel lblHora = new JLabel("Hora:");
    private JLabel lblUsuario = new JLabel("Usuário:");
    private TTextField txtData = new TTextField(10, TTextField.DATA);
    private TTextField txtHora = new TTextField(5, TTextField.HORA);
    private TTextField txtUsuario = new TTextField();
    private FrmPadrao panel = new FrmPadrao();
    /**
     * Null layout: every child is placed by the setBounds calls in jbInit, which assume the fixed
     * 240 by 200 size.
     */
    private JPanel panelCentro = new JPanel(null);
    private JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton btnSalvar = new JButton("OK");
    private JButton btnFechar = new JButton("Cancelar");
    private JButton bBuscaData = new JButton("");
    private JCheckBox checkNaoColetado = new JCheckBox("Não coletado");
    private JCheckBox checkAlterarTodos = new JCheckBox("Alterar todos");
    private boolean salvarPressionado = false;

    /**
     * Construtor com paramentros
     * @param owner Janela proprietária.
     */
    public DialogoDataColeta(Window owner) {
        // Registration happens before jbInit, and only when the owner is a Laboratorio; other
        // owners get no dispose callback.
        super(owner);
        try {
            if (owner instanceof Laboratorio)
                ((Laboratorio)owner).addDisposeListener(this);
            jbInit();
        } catch (Exception ex) {
            // Setup errors are shown, not thrown, so the caller still receives a dialog.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Inicializa os componentes.
     * jbInit
     * @throws Exception Excessao possivel de ocorrer.
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout());
        panel.add(panelCentro, BorderLayout.CENTER);
        panel.add(panelBotao, BorderLayout.SOUTH);
        panelBotao.add(btnSalvar);
        panelBotao.add(btnFechar);
        panelCentro.add(lblData);
        panelCentro.add(lblHora);
        panelCentro.add(lblUsuario);
        panelCentro.add(txtData);
        panelCentro.add(txtHora);
        panelCentro.add(txtUsuario);
        panelCentro.add(bBuscaData);
        panelCentro.add(checkNaoColetado);
        panelCentro.add(checkAlterarTodos);
        this.setResizable(false);
        this.setSize(new Dimension(240, 200));
        ScreenUtil.centralizar(this);
        this.setTitle("Informações de coleta");

        // Being modal, setVisible(true) blocks the caller until OK or Cancel hides the dialog.
        // After that the caller reads the getters and isSalvarPressionado.
        this.setModal(true);

        lblData.setBounds(new Rectangle(5, 10, 69, 14));
        lblHora.setBounds(new Rectangle(5, 31, 69, 14));
        lblUsuario.setBounds(new Rectangle(5, 52, 69, 14));
        txtData.setBounds(new Rectangle(83, 8, 100, 20));
        bBuscaData.setBounds(new Rectangle(184, 8, 20, 20));
        txtHora.setBounds(new Rectangle(83, 29, 100, 20));
        txtUsuario.setBounds(new Rectangle(83, 50, 100, 20));
        // The user is display only: it can be set through setUsuario but cannot be typed into or
        // tabbed to.
        txtUsuario.setEditable(false);
        txtUsuario.setFocusable(false);

        checkNaoColetado.setBounds(new Rectangle(83, 71, 110, 20));
        checkNaoColetado.setMnemonic('o');

        checkAlterarTodos.setBounds(new Rectangle(83, 92, 110, 20));
        checkAlterarTodos.setMnemonic('A');

        // mnemonicos
        btnSalvar.setMnemonic('O');
        btnFechar.setMnemonic('C');

        //janela de data
        bBuscaData.setFocusable(false);
        // The search button takes no focus, so tabbing moves from field to field. F2 anywhere in
        // the panel opens the same date picker.
        evtevex.util.Funcoes.imagemPesquisa(bBuscaData);
        bBuscaData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Funcoes.mostraData(txtData, bBuscaData, panelCentro, true);
            }
        });
        panel.addTeclasListener(new TeclasListener() {
            public void teclaPressionada(TeclasEvent e) {
                if (e.getTecla() == KeyEvent.VK_F2)
                    Funcoes.mostraData(txtData, bBuscaData, panelCentro, true);
            }
        });

        btnFechar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only these two buttons change salvarPressionado, which starts false.
                    salvarPressionado = false;
                    setVisible(false);
                }
            });
        btnSalvar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Invalid input keeps the dialog open and leaves salvarPressionado unchanged.
                    if (validaCampos()) {
                        salvarPressionado = true;
                        setVisible(false);
                    }
                }
            });
    }

    /**
     * Verifica os campos
     * validaCampos
     * @return boolean.
     */
    private boolean validaCampos() {
        // Date is checked before hour. Only the first failing field gets the message, has its text
        // selected and takes focus.
        if (Funcoes.textoVazio(txtData.getText()) || !Funcoes.verificaData(txtData.getText())) {
            Funcoes.mensagem(this, "Campo data com valor incorreto", Funcoes.MENSAGEM_ERRO);
            txtData.selectAll();
            txtData.grabFocus();
            return false;
        }
        if (Funcoes.textoVazio(txtHora.getText()) || !Funcoes.verificaHora(txtHora.getText())) {
            Funcoes.mensagem(this, "Campo hora com valor incorreto", Funcoes.MENSAGEM_ERRO);
            txtHora.selectAll();
            txtHora.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * Define a data exibida, se nao nula.
     * @param data Data String.
     */
    public void setData(String data) {

        // A null argument leaves the previous text in place, so a reused dialog can still show old
        // values.
        if (data != null)
            this.txtData.setText(data);
    }

    /**
     * Define a hora exibida, se nao nula.
     * @param hora Hora String.
     */

    public void setHora(String hora) {
        if (hora != null)
            this.txtHora.setText(hora);
    }

    /**
     * Define o usuario exibido, se nao nulo.
     * @param usuario Nome do usuario.
     */
    public void setUsuario(String usuario) {
        if (usuario != null)
            this.txtUsuario.setText(usuario);
    }

    /**
     * Marca ou desmarca a opcao de nao coletado.
     * @param naoColetado Parametro na nao coleta.
     */
    public void setNaoColetado(boolean naoColetado) {
        this.checkNaoColetado.setSelected(naoColetado);
    }

    /**
     * Obtem uma data especificada.
     * getData
     * @return String.
     */
    public String getData() {
        return txtData.getText();
    }

    /**
     * Obtem a hora especificada.
     * getHora
     * @return String.
     */
    public String getHora() {
        return txtHora.getText();
    }

    /**
     * Obtem uma string que representa o usuario.
     * getUsuario
     * @return String.
     */
    public String getUsuario() {
        return txtUsuario.getText();
    }

    /**
     * Obtem o objeto com valor booleano do get nao coleta.
     * getNaoColetado
     * @return boolean.
     */
    public boolean getNaoColetado() {
        return checkNaoColetado.isSelected();
    }

    /**
     * Obtem o objeto com valor booleano do get alterar todos.
     * getAlterarTodos
     * @return boolean.
     */
    public boolean getAlterarTodos() {
        // There is no setter, so the box starts unchecked in each new dialog.
        return checkAlterarTodos.isSelected();
    }

    /**
     * Obtem o objeto com valor boolean do get o salvar pressionado.
     * isSalvarPressionado
     * @return boolean.
     */
    public boolean isSalvarPressionado() {
        return salvarPressionado;
    }

}
