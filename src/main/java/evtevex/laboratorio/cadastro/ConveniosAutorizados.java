/*
 * Modal dialog where the user lists authorized agreements, each with a commission percentage.
 * Typing a code and leaving the field looks the name up in the convenios table for
 * Variaveis.filialPadrao and presets the commission to "0". F2 or the search button fill the code
 * from a search, and OK adds the row only if that code is not yet listed. Delete removes the
 * selected row after confirmation, and Fechar only hides the dialog. A caller loads rows with
 * setConvenios and, after the dialog closes, reads them back as DadosConvenio objects from
 * getComissoes.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.JOptionPane;

class ConveniosAutorizados extends JDialog implements DisposeListener {

    /**
     * Shared by setConvenios and getComissoes. setConvenios keeps the caller's list object itself,
     * and getComissoes clears and refills that same list.
     */
    private ArrayList convenios = new ArrayList();
    private JPanel panel = new JPanel(null);
    private TTextField txtCodConv = new TTextField(5,TTextField.INTEIRO);
    private TTextField txtDescConv = new TTextField(80);
    private TTextField txtVlrComissao = new TTextField(10,TTextField.DECIMAL,4);
    private JLabel labelComissao = new JLabel("% Comissão");
    private JButton botaoConv = ComponenteFactory.novoJButton(null, true);
    private JTable tabelaConv;
    private JScrollPane scroll;
    private JButton botaoOK = new JButton("OK");
    private JLabel labelConv = new JLabel("Convênio");
    private ModeloGridTable modelo;
    private JButton botaoFechar = new JButton("Fechar");

    /**
     * Registers for dispose notices only when the owner is a Laboratorio window. Other owners get
     * no registration.
     */
    public ConveniosAutorizados(JFrame owner, String title) {
        super(owner, title);
        if (owner instanceof Laboratorio) {
            ((Laboratorio)owner).addDisposeListener(this);
        }
        montaTela(owner);
    }

    /**
     * Uses a null layout with hard-coded bounds, so moving or resizing one component means
     * adjusting its neighbours' rectangles by hand. The dialog is centred on the owner's bounds
     * and made modal before the listeners are added.
     */
    private void montaTela(JFrame owner) {
        getContentPane().setLayout(new BorderLayout());
        txtDescConv.setEditable(false);
        txtDescConv.setFocusable(false);
        String[] colunas = {"Código","Convênio","Comissão"};
        int[] size = {70,0,80};
        modelo = new ModeloGridTable(colunas);
        tabelaConv = new JTable(modelo);
        modelo.setColumnSize(size,tabelaConv);
        scroll = new JScrollPane(tabelaConv);
        labelConv.setBounds(new Rectangle(5, 4, 70, 15));
        labelComissao.setBounds(new Rectangle(278, 4, 75, 15));
        txtCodConv.setBounds(new Rectangle(5, 19, 48, 20));
        botaoConv.setBounds(new Rectangle(54, 19, 20, 20));
        txtDescConv.setBounds(new Rectangle(76, 19, 200, 20));
        txtVlrComissao.setBounds(new Rectangle(278, 19, 98, 20));
        botaoOK.setBounds(new Rectangle(378, 19, 40, 20));
        botaoOK.setMargin(new Insets(2,2,2,2));
        botaoConv.setFocusable(false);
        scroll.setBounds(new Rectangle(5, 41, 413, 217));
        botaoFechar.setMnemonic('F');
        botaoFechar.setBounds(new Rectangle(341, 261, 75, 25));
        panel.add(labelConv, null);
        panel.add(txtCodConv, null);
        panel.add(botaoConv, null);
        panel.add(txtDescConv, null);
        panel.add(txtVlrComissao, null);
        panel.add(labelComissao, null);
        panel.add(botaoOK, null);
        panel.add(scroll, null);
        panel.add(botaoFechar, null);
        getContentPane().add(panel, BorderLayout.CENTER);
        setSize(438,332);
        setLocation(ScreenUtil.getCentralizado(owner.getBounds(),getSize()));
        setModal(true);
        Funcoes.montaEnter(panel);
        // The F2 binding fires on key release, while the code field or a descendant has focus, and
        // runs the same search as the button.
        txtCodConv.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0,true),"F2_PRESSIONADO");
        txtCodConv.getActionMap().put("F2_PRESSIONADO",new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                buscaConvenio();
            }
        });
        botaoOK.addActionListener(new ActionListener() {

            // Adds a row only when the name was resolved, a code was typed and a commission is
            // present. A code already in column 0 is ignored without any message. In every case
            // the fields are cleared and focus returns to the code field, so a rejected entry is
            // discarded. For example, adding code 7 when 7 is listed changes nothing in the grid.
            public void actionPerformed(ActionEvent e) {
                if ( txtDescConv.getText().equals("Não cadastrado") == false &&
                    txtCodConv.getText().trim().length() > 0 &&
                    Funcoes.textoVazio(txtVlrComissao.getText()) == false ) {
                    if (modelo.localizar(0,txtCodConv.getText().trim()) < 0) {
                        // não tem esse convenio relacionado ainda
                        modelo.addLine(new String[] {
                                                      txtCodConv.getText().trim(),
                                                      txtDescConv.getText(),
                                                      txtVlrComissao.getText() });
                    }
                }
                txtCodConv.clear();
                txtDescConv.clear();
                txtVlrComissao.clear();
                txtCodConv.selectAll();
                txtCodConv.grabFocus();
            }
        });
        botaoConv.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                buscaConvenio();
            }
        });
        botaoFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        tabelaConv.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // Removes the selected row once the user answers YES to the confirmation.
                if ( e.getKeyCode() == KeyEvent.VK_DELETE &&
                     Funcoes.mensagem(ConveniosAutorizados.this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION ) {
                    modelo.removeLine(tabelaConv.getSelectedRow());
                }
            }
        });
        txtCodConv.addFocusListener(new FocusAdapter() {

            // Looks up the typed code on focus loss. Non-numeric text shows "Não cadastrado"
            // without a query. A found agreement fills the name and resets the commission to "0",
            // overwriting any value already typed. A null statement skips the lookup and leaves
            // the name untouched. A SQL error shows a generic message, while any other exception
            // shows its own message.
            public void focusLost(FocusEvent e) {
                if (txtCodConv.getText().trim().length() > 0) {
                    Integer codigo = codigoConvenio(txtCodConv.getText());
                    if (codigo == null) {
                        txtDescConv.setText("Não cadastrado");
                        return;
                    }
                    try {
                        Statement st = Conexao.getStatement();
                        if (st != null) {
                            try {
                                ResultSet rs = Conexao.executeQuery(st,"select con_fantasia from convenios where fil_codigo="+Variaveis.filialPadrao+" and con_codigo="+codigo);
                                if (rs.next()) {
                                    txtDescConv.setText(rs.getString("con_fantasia"));
                                    txtVlrComissao.setText("0");
                                } else {
                                    txtDescConv.setText("Não cadastrado");
                                }
                            } catch (SQLException sqlex) {
                                Funcoes.mensagem(ConveniosAutorizados.this,"Situação inesperada.\nMensagem apresentada:",Funcoes.MENSAGEM_INFORMACAO);
                            }
                        }
                    } catch (Exception ex) {
                        Funcoes.mensagem(ConveniosAutorizados.this,"Situação inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the shared list from the grid, reading each row by column header. The code is
     * parsed as an int and the commission is passed through Funcoes.limpaDecimal before
     * Double.parseDouble, so any row whose text does not parse throws.
     */
    public ArrayList getComissoes() {
        convenios.clear();
        for (int i=0;i<modelo.getRowCount();i++) {
            String comissao = Funcoes.limpaDecimal(((String)modelo.getLine(i).get("Comissão")));
            DadosConvenio dados = new DadosConvenio(Integer.parseInt((String)modelo.getLine(i).get("Código")),(String)modelo.getLine(i).get("Convênio"),Double.parseDouble(comissao));
            convenios.add(dados);
        }
        return convenios;
    }

    /**
     * A null argument keeps the current list. Its entries are appended to the grid without
     * clearing existing rows, each commission formatted with the "0.0000" pattern.
     */
    public void setConvenios(ArrayList conv) {
        if (conv != null) {
            this.convenios = conv;
        }
        for (int i=0;i<convenios.size();i++) {
            double comissao = ((DadosConvenio)convenios.get(i)).getComissaoMedico();
            modelo.addLine(new Object[] {String.valueOf(((DadosConvenio)convenios.get(i)).getCodConvenio()),
                                         ((DadosConvenio)convenios.get(i)).getNomeConvenio(),
                                         Funcoes.formataDecimal("0.0000",comissao) });
        }
    }

    /**
     * Trims and parses the text, returning null when it is not a valid int. For example, " 15"
     * gives 15.
     */
    private static Integer codigoConvenio(String texto) {
        try {
            return Integer.valueOf(texto.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Only the code is filled from the search result. The name and the default commission come
     * from the focus-lost lookup once focus later leaves the code field.
     */
    private void buscaConvenio() {
        Hashtable resultado = Pesquisas.convenio(this,true,false);
        if (resultado != null) {
            txtCodConv.setText(resultado.get("con_codigo").toString());
        }
        txtCodConv.requestFocus();
    }

}
