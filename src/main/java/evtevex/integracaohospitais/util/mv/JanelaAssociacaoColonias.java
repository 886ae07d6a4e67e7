/*
 * Edits the mapping between colony descriptions and MV codes, using a dialog with an entry row and
 * a two-column table. On construction, montaTela builds the form and carregarDados fills the table
 * from the stored records of type "C", reading assocnomecol and assocmv from each record's XML.
 * The entry fields either add rows or overwrite the row picked with Space, which linhaEdicao
 * tracks, and Delete removes rows. Changes stay in the table model until the Salvar button is
 * pressed. salvar then deletes all type "C" records, inserts one per table row and calls
 * Conexao.arquivaSQL.
 */
package evtevex.integracaohospitais.util.mv;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.integracaohospitais.DadosIntegracaoHospitalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.integracaohospitais.DadosIntegracaoHospitalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("unchecked")
public class JanelaAssociacaoColonias extends AbstractDialogoOKCancelar {
    
    // colunas da tabela de associações
    private static final int COLUNA_COLONIA = 0;
    /**
     * Column indexes into modeloAssoaciacao: rows hold the colony description at 0 and the MV code
     * at 1, the order used by addLine and setValueAt throughout.
     */
    private static final int COLUNA_CODIGO_MV = 1;
    
    private JLabel labelColoniaDescricao = new JLabel("Descrição colônia");
    private JLabel labelColoniaCodigoMV = new JLabel("Código MV");
    private TTextField textColoniaDescricao = new TTextField(50, TTextField.TEXTO);
    private TTextField textColoniaCodigoMV = new TTextField(4, TTextField.INTEIRO);
    private JButton buttonOkAssociacao = new JButton("OK");
    // GRID DE ASSOCIACOES 
    private ModeloGridTable modeloAssoaciacao = new ModeloGridTable(new String[]{
        "Descrição Colônia", "Código MV"});
    private JTable tableAssociacao = new JTable(modeloAssoaciacao);
    private JScrollPane scrollAssociacao = new JScrollPane(tableAssociacao);
    /**
     * Index of the table row being edited through the entry fields, or -1 when the fields describe
     * a new row; it is adjusted on row removal so it keeps pointing at the same row.
     */
    private int linhaEdicao = -1;
    
    /**
     * Creates a new instance of JanelaAssociacaoColonias
     */
    public static JanelaAssociacaoColonias novaInstancia(Window pai) {
        // Dispatches on the parent's runtime type; any other Window, or null, gives null.
        if (pai instanceof Dialog) {
            return new JanelaAssociacaoColonias((Dialog) pai);
        } else if (pai instanceof Frame) {
            return new JanelaAssociacaoColonias((Frame) pai);
        }
        return null;
    }
    
    
    /**
     * Order matters: carregarDados adds rows to the model and may disable the OK button, and these
     * exist only once the superclass and montaTela have run.
     */
    public JanelaAssociacaoColonias(Dialog pai) {
        super(pai, "Associando colônias");
        montaTela();
        carregarDados();
    }
    
    public JanelaAssociacaoColonias(Frame pai) {
        super(pai, "Associando colônias");
        montaTela();
        carregarDados();
    }
    
    /**
     * Row 0 holds the two labels. Row 1 holds the description field, which takes the extra width,
     * followed by the code field and the add button. Row 2 holds the table, spanning three columns
     * and taking all the extra height.
     */
    private void montaTela() {
        // montando janela com as associacoes
        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());
        
        Dimension d = null;
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 1, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        
        // label colônia
        panelCentral.add(labelColoniaDescricao, c);
        c.gridx++;
        // label cod MV
        panelCentral.add(labelColoniaCodigoMV, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Text Field Colônia
        textColoniaDescricao.setPreferredSize(d = new Dimension(20, 20));
        textColoniaDescricao.setMinimumSize(d);
        panelCentral.add(textColoniaDescricao, c);
        
        c.gridx++;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        // Text Field Cod MV
        textColoniaCodigoMV.setPreferredSize(d = new Dimension(80, 20));
        textColoniaCodigoMV.setMinimumSize(d = new Dimension(80, 20));
        panelCentral.add(textColoniaCodigoMV, c);
        
        c.gridx++;
        buttonOkAssociacao.setMinimumSize(d = new Dimension(40, 20));
        buttonOkAssociacao.setPreferredSize(d);
        buttonOkAssociacao.setMargin(new Insets(1, 1, 1, 1));
        // Clicks on this button reach actionPerformed, which sends them to adicionaAssociacao.
        buttonOkAssociacao.addActionListener(this);
        buttonOkAssociacao.setMnemonic('K');
        panelCentral.add(buttonOkAssociacao, c);
        
        // Adicionando a tabela com as associações
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        
        modeloAssoaciacao.setColumnSize(new int[]{0, 80}, tableAssociacao);
        scrollAssociacao.setMinimumSize(d = new Dimension(20, 120));
        scrollAssociacao.setPreferredSize(d = new Dimension(20, 120));
        panelCentral.add(scrollAssociacao, c);
        
        // Delete exclui a linha selecionada, espaço carrega a linha para edição
        tableAssociacao.addKeyListener(new KeyAdapter() {
            
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (tableAssociacao.getSelectedRow() > -1) {
                        int resposta = Funcoes.mensagem(JanelaAssociacaoColonias.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
                        if (resposta == JOptionPane.OK_OPTION) {
                            int linhaExcluida = tableAssociacao.getSelectedRow();
                            modeloAssoaciacao.removeLine(linhaExcluida);
                            // Shifts linhaEdicao so it still marks the same row: while row 3 is
                            // being edited, deleting row 1 makes it 2. Deleting the edited row
                            // itself returns the fields to add mode.
                            if (linhaExcluida == linhaEdicao) {
                                linhaEdicao = -1;
                            } else if (linhaExcluida < linhaEdicao) {
                                linhaEdicao--;
                            }
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (tableAssociacao.getSelectedRow() > -1) {
                        // Space loads the selected row into the fields; the next press of the add
                        // button then overwrites this row instead of appending one.
                        linhaEdicao = tableAssociacao.getSelectedRow();
                        textColoniaDescricao.setText(modeloAssoaciacao.getValueAt(linhaEdicao, COLUNA_COLONIA).toString());
                        textColoniaCodigoMV.setText(modeloAssoaciacao.getValueAt(linhaEdicao, COLUNA_CODIGO_MV).toString());
                        ScreenUtil.requisitarFoco(textColoniaDescricao);
                    }
                }
            }
        });
        
        // Ajustando as configuracoes da tela
        // Tamanho da tela
        setSize(350, 350);
        setResizable(false);
        
        // Centralizando a janela na tela
        ScreenUtil.centralizar(this);
        
        // Formatando o botao de OK
        getBotaoOK().setText("Salvar");
        // The OK button is relabelled Salvar with mnemonic S, and the "escape" action is removed
        // from the content pane's action map so Escape no longer fires it there.
        getBotaoOK().setMnemonic('S');
        ((JComponent) getContentPane()).getActionMap().remove("escape");
        
        ScreenUtil.requisitarFoco(textColoniaDescricao);
        
        
        Funcoes.montaEnter(panelCentral);
    }
    
    /**
     *  Carrega as associaçoes de colonia
     */
    private void carregarDados() {
        
        // dados
        ArrayList<DadosIntegracaoHospitalBean> listaDados = null;
        // Disabling Salvar after a failed load matters because salvar first removes every type "C"
        // record and then writes only the table rows, so saving the empty table would erase the
        // stored associations.
        try {
            listaDados = new DadosIntegracaoHospitalService().getBeans("C");
        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar os dados das associações." + "\n" + e.getMessage(), e.getStackTrace());
            getBotaoOK().setEnabled(false);
        }
        if (listaDados != null) {
            for (DadosIntegracaoHospitalBean dados : listaDados) {
                String xml = dados.getConfiguracao();
                // Records with empty configuration XML are skipped; each of the others becomes one
                // row built from its assocnomecol and assocmv values.
                if (!Funcoes.textoVazio(xml)) {
                    String colonia = StringUtil.getValor(xml, "assocnomecol", true);
                    String codigoMV = StringUtil.getValor(xml, "assocmv", true);
                    modeloAssoaciacao.addLine(new Object[]{colonia, codigoMV});
                }
            }
        }
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // After salvar the dialog is disposed; sources not handled here, such as the superclass's
        // own buttons, go to the superclass.
        if (e.getSource() == getBotaoOK()) {
            salvar();
            dispose();
        } else if (e.getSource() == buttonOkAssociacao) {
            adicionaAssociacao();
        } else {
            super.actionPerformed(e);
        }
    }
    
    private void adicionaAssociacao() {
        
        String colonia = textColoniaDescricao.getText();
        String codigoMV = textColoniaCodigoMV.getText();
        
        // Both fields are required: the first empty one gets a warning and the focus, and the
        // table is left unchanged.
        if (Funcoes.textoVazio(colonia)) {
            Funcoes.mensagem(this, "A descrição da colônia deve ser informada.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textColoniaDescricao);
            return;
        } else if (Funcoes.textoVazio(codigoMV)) {
            Funcoes.mensagem(this, "O código do MV da colônia deve ser informado.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(textColoniaCodigoMV);
            return;
        }
        
        // Descriptions must be unique ignoring case, but the row being edited is skipped. Editing
        // "Z1" into "z1" is accepted, while adding "z1" when "Z1" is in another row is refused.
        for (int i = 0; i < modeloAssoaciacao.getRowCount(); i++) {
            if (i != linhaEdicao && modeloAssoaciacao.getValueAt(i, COLUNA_COLONIA).toString().equalsIgnoreCase(colonia)) {
                Funcoes.mensagem(this, "A colônia já foi associada.", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        // When a row is being edited, its two cells are overwritten and edit mode ends; otherwise
        // a new row is appended. Either way the fields are cleared for the next entry.
        if (linhaEdicao > -1) {
            modeloAssoaciacao.setValueAt(textColoniaDescricao.getText(), linhaEdicao, COLUNA_COLONIA);
            modeloAssoaciacao.setValueAt(textColoniaCodigoMV.getText(), linhaEdicao, COLUNA_CODIGO_MV);
            linhaEdicao = -1;
        } else {
            modeloAssoaciacao.addLine(new Object[]{colonia, codigoMV});
        }
        
        textColoniaDescricao.clear();
        textColoniaCodigoMV.clear();
        ScreenUtil.requisitarFoco(textColoniaDescricao);
    }
    
    /**
     *  Grava definitivamente as associaçoes 
     */
    private void salvar() {
        
        DadosIntegracaoHospitalService service = new DadosIntegracaoHospitalService();
        
        try {
            // All stored type "C" associations are removed before the table rows are inserted, so
            // the table becomes the complete stored set; if removal fails, nothing is inserted.
            service.removerAssociacoes("C");
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível remover as associações antigas.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        
        for (int i = 0; i < modeloAssoaciacao.getRowCount(); i++) {
            
            String descricaoColonia = modeloAssoaciacao.getValueAt(i, COLUNA_COLONIA).toString();
            // Each row becomes an assoc element holding assocnomecol and assocmv, the same tags
            // that carregarDados reads back.
            XMLStringBuilder xml = new XMLStringBuilder();
            // montando um xml 
            xml.abrir("assoc");
            xml.escrever("assocnomecol", descricaoColonia);
            xml.escrever("assocmv", modeloAssoaciacao.getValueAt(i, COLUNA_CODIGO_MV).toString());
            
            try {
                xml.fechar("assoc");
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível gerar xml de associação de colônias." + "\n" + e.getMessage(), e.getStackTrace());
            }
            
            // montando um bean
            DadosIntegracaoHospitalBean bean = new DadosIntegracaoHospitalBean();
            // The bean gets no codigo, type "C" and the colony as its description, with the XML as
            // configuracao.
            bean.setCodigo(null);
            bean.setTipo("C");
            bean.setDescricao(descricaoColonia);
            bean.setConfiguracao(xml.getXML());
            
            try {
                service.insert(bean, null, Variaveis.filialPadrao, null);
            } catch (Exception e) {
                try {
                    // After an insert failure, Conexao.anulaSQL is called, its own SQLException is
                    // ignored, and the remaining rows are not inserted.
                    Conexao.anulaSQL();
                } catch (SQLException ex) {
                }
                ErrorLogger.mostraMensagem(this, "Não foi possível inserir associação." + "\n" + e.getMessage(), e.getStackTrace());
                return;
            }
        }
        
        try {
            // Conexao.arquivaSQL runs only after every row has been inserted; if it throws,
            // anulaSQL is called before the message is shown.
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
            }
            ErrorLogger.mostraMensagem(this, "Não foi possível gravar associações." + "\n" + e.getMessage(), e.getStackTrace());
            
        }
    }
}
