/*
 * Swing panel for keeping the rack codes and values of each interfaced equipment at the default
 * branch in the database. Construction fills an equipment combo from Variaveis.equipamentos. When
 * that list is non-empty, it builds the code and value fields, a two-column table and Add/Delete
 * buttons; otherwise it shows only a message and the close button. Choosing an equipment reloads
 * the table through BDUtil.getRackList. Add checks the table for duplicates and inserts through
 * BDUtil.insertRack; Delete asks for confirmation and removes through BDUtil.deleteRack. The table
 * mirrors the rows of the selected equipment, and both buttons depend on that.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Rack;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.TabelaModelada;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ConfigRack extends FrmPadrao {
    JPanel jPanelMain = new JPanel(new BorderLayout());
    JPanel jPanelConfig = new JPanel(new BorderLayout());
    JPanel jPanelFechar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JPanel jPanelCampos = new JPanel(null);
    JPanel jPanelButtons =new JPanel(new FlowLayout(FlowLayout.LEADING));
    JTextField jTextFieldValor = new TTextField(5, TTextField.TEXTO);
    JTextField jTextFieldRack = new TTextField(5, TTextField.TEXTO);
    JLabel jLabelValor = new JLabel("Valor da rack", SwingConstants.RIGHT);
    JLabel jLabelRack = new JLabel("Código da rack", SwingConstants.RIGHT);
    JButton jButtonExcluir = new BotaoNavegavel("Excluir", 'X');
    JButton jButtonAdicionar = new BotaoNavegavel("Adicionar", 'A');
    JButton jButtonFechar = new BotaoNavegavel("Fechar", 'F');
    TabelaModelada tabelaRacks = new TabelaModelada(new String[]{"Nº", "Valor"});
    JPanel panel_tabela = new JPanel(null);
    JScrollPane scroll=new JScrollPane(tabelaRacks);
    /**
     * Read once when the panel is created, so every query and write in this panel uses the branch
     * that was the default at that moment.
     */
    String fil_codigo = Variaveis.filialPadrao;
    
    JLabel jLabelEquipamento = new JLabel("Equipamento", SwingConstants.RIGHT);
    JComboBox jComboEquipamento = new JComboBox();

    /**
     * Any exception raised while building the form is reported through ErrorLogger against the
     * main Laboratorio window instead of propagating to the caller.
     */
    public ConfigRack() {
        try {
            jbInit();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());

        // The combo is filled before its listener is registered further down, so adding the first
        // item, which selects it, does not yet fire loadBDValues.
        if (Variaveis.equipamentos != null)
        for(ConfiguracaoSerial c : Variaveis.equipamentos) {
            for(EquipamentoFilial e : c.getEquipamentos()) {
                jComboEquipamento.addItem(e);
            }
        }
        
        Funcoes.criaBarraDescricao(this,
                "Configuração de Racks",
                "Configuração das racks " +
                "utilizadas pelos equipamentos interfaceados nessa estação",
                "rack_interfac.jpg");

        this.add(jPanelMain,  BorderLayout.CENTER);
        jPanelMain.add(jPanelFechar, BorderLayout.SOUTH);

        // The editing fields, table and buttons are built only when at least one configuration
        // exists; otherwise the centre shows a message label.
        if (Variaveis.equipamentos != null &&
            Variaveis.equipamentos.size() > 0) {

            jTextFieldRack.setEnabled(true);
            jTextFieldRack.setEditable(true);
            
            jPanelCampos.setOpaque(true);
            jPanelMain.add(jPanelConfig, BorderLayout.NORTH);
            jPanelMain.add(panel_tabela, BorderLayout.CENTER);
            jPanelConfig.add(jPanelCampos, BorderLayout.CENTER);
            jPanelConfig.add(jPanelButtons, BorderLayout.SOUTH);

            jPanelCampos.setPreferredSize(new Dimension(453,80));
            jPanelCampos.add(jLabelEquipamento, null);
            jPanelCampos.add(jComboEquipamento, null);
            jPanelCampos.add(jTextFieldValor, null);
            jPanelCampos.add(jTextFieldRack, null);
            jPanelCampos.add(jLabelValor, null);
            jPanelCampos.add(jLabelRack, null);

            jPanelButtons.setPreferredSize(new Dimension(322,37));
            jPanelButtons.add(jButtonAdicionar,null);
            jPanelButtons.add(jButtonExcluir,null);

            jPanelFechar.setPreferredSize(new Dimension(78,35));

            // Posiciona campos
            jLabelEquipamento.setBounds(new Rectangle(5, 10, 120, 15));
            jLabelEquipamento.setDisplayedMnemonic('C');
            jLabelEquipamento.setLabelFor(jTextFieldRack);

            jLabelRack.setBounds(new Rectangle(5, 33, 120, 15));
            jLabelRack.setDisplayedMnemonic('C');
            jLabelRack.setLabelFor(jTextFieldRack);
            
            jLabelValor.setBounds(new Rectangle(5, 56, 120, 15));
            jLabelValor.setDisplayedMnemonic('V');
            jLabelValor.setLabelFor(jTextFieldValor);
            
            jComboEquipamento.setBounds(new Rectangle(129, 7, 250, 20));
            
            jTextFieldRack.setDisabledTextColor(java.awt.Color.black);
            jTextFieldRack.setBounds(new Rectangle(129, 31, 50, 20));
    
            jTextFieldValor.setPreferredSize(new Dimension(200,20));
            jTextFieldValor.setDisabledTextColor(java.awt.Color.black);
            jTextFieldValor.setBounds(new Rectangle(129, 55, 50, 20));

            // Adiciona listeners
            jComboEquipamento.addActionListener(new ActionListener(){

                public void actionPerformed(ActionEvent e) {
                    loadBDValues();
                }
                
            });
            
            jButtonExcluir.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            jButtonExcluir_actionPerformed(e);
                        }
                    });

            // Removes the key listener at index 1 of the Add button, so the button must already
            // hold at least two key listeners or this line throws.
            jButtonAdicionar.removeKeyListener(jButtonAdicionar.getKeyListeners()[1]);
            jButtonAdicionar.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            jButtonAdicionar_actionPerformed(e);
                        }
                    });
                    
            panel_tabela.add(scroll);
            // The table panel uses a null layout, so the scroll pane is visible only through these
            // explicit bounds.
            scroll.setBounds(5,5,175,300);
            scroll.getViewport().setBackground(Color.lightGray);
            scroll.setPreferredSize(new Dimension(453,300));
            
            // tableInit runs before the first load so the key handling is in place, and
            // loadBDValues then shows the racks of the equipment currently selected in the combo.
            tableInit();
            
            loadBDValues();
            
            // loadBDValues gives focus to the table; deferring this request makes it run after
            // that, so the rack code field ends up focused.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jTextFieldRack.grabFocus();
                }
            });
        }
        else {
            JLabel msg = new JLabel("Nenhum interfaceamento carregado no momento.", SwingConstants.CENTER);
            jPanelMain.add(msg, BorderLayout.CENTER);
        }

        jPanelFechar.add(jButtonFechar);
        jButtonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The Close button only hides the panel and does not dispose of it.
                ConfigRack.this.setVisible(false);
            }
        });
    }

    /**
     * Personaliza a tabela: Delete exclui a rack selecionada e Enter é ignorado.
     */
    public void tableInit() {
        tabelaRacks.forceSize(0, 75);

        tabelaRacks.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Delete goes through the Delete button's click, so the same selection check and
                // confirmation dialog apply.
                if (e.getKeyCode() == KeyEvent.VK_DELETE)
                    jButtonExcluir.doClick();
                else if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                        // Consuming Enter keeps it from being handled further by the table.
                        e.consume();
                }
            }
            public void keyTyped(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.consume();
                }
            }

        });
    }

    /**
     * Carrega a tabela com os valores do banco de dados.
     */
    public void loadBDValues() {
        try {
            Conexao.getStatement();
            
            // The selected equipment's getEquipamento() text, together with the branch code,
            // selects which racks are read.
            EquipamentoFilial e = (EquipamentoFilial)jComboEquipamento.getSelectedItem();
            
            ArrayList<Rack> racks = BDUtil.getRackList(fil_codigo, e.getEquipamento().toString());
            ArrayList<Object[]> dados = new ArrayList<Object[]>();
            
            for(Rack rack : racks) {
                // Each rack becomes a row of code then value, matching the "Nº" and "Valor"
                // columns; column 0 is what the duplicate check and deletion read back.
                Object[] linha = new Object[]{ rack.getCodigo(), rack.getValor() };
                
                dados.add(linha);
            }

            // setData replaces the whole table contents, so switching equipment does not mix rows
            // of different equipment.
            tabelaRacks.setData(dados);//adiciona os dados na tabela
            tabelaRacks.grabFocus();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the error is shown and the table keeps whatever it held before.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Checa campos antes de tentar adicionar o valor da rack no banco de dados.
     * @param rack_number String; número da rack.
     * @return String; mensagem de erro, vazia caso esteja tudo ok.
     */
    private String checkFields(String rack_number) {
        // Returns an empty string when the code may be added, otherwise the message to show.
        String error = "";

        // The duplicate scan compares column 0 of every row by exact string equality. For example,
        // with a row "3", typing "3" returns the duplicate message, while " 3" passes.
        if (!rack_number.equals("")) {
            int rows = tabelaRacks.getRowCount();

            for (int i = 0; i < rows; ++i) {
                if (((String) tabelaRacks.getValueAt(i, 0)).equals(rack_number)) {
                    error = "A rack nº " + rack_number + " já está cadastrada.";
                    return error;
                }
            }
        }
        else {
            error = "A rack a ser cadastrada deve possuir um número.";
            return error;
        }

        return error;
    }

    void jButtonAdicionar_actionPerformed(ActionEvent e) {
        // Validation runs before any database access, so a duplicate or empty code never reaches
        // BDUtil.
        String error = checkFields(jTextFieldRack.getText());

        if (!error.equals("")) {
            Funcoes.showErro(Laboratorio.getInstancia(), error);
        }
        else {
            try {
                Statement st = Conexao.getStatement();

                String rack = jTextFieldRack.getText();
                String valor = jTextFieldValor.getText();

                // The rack code was already checked by checkFields; in practice this test catches
                // an empty value field.
                if (rack==null || rack.equals("") || valor==null || valor.equals("")) 
                    Funcoes.showAlertaOK(null, "Nenhum campo pode ser vazio");
                else {
                    EquipamentoFilial equip = (EquipamentoFilial)jComboEquipamento.getSelectedItem();
                    // The table row is added only after insertRack returns without throwing, so a
                    // failed insert leaves the table unchanged.
                    BDUtil.insertRack(st, fil_codigo, equip.getEquipamento().toString(), rack, valor);
                    
                    tabelaRacks.addSortedRow(new Object[] {
                        jTextFieldRack.getText(), jTextFieldValor.getText()
                    });
                    
                    jTextFieldValor.setText("");
                    jTextFieldRack.setText("");
                    
                    // Reached only after both the insert and the table update succeeded; anulaSQL
                    // in the catch block is the path taken on failure.
                    Conexao.arquivaSQL();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.mostraMensagem(this, ex.getMessage(),
                                           ex.getStackTrace());
                
                try
                {
                    // A failure of anulaSQL itself is ignored, so the message already shown is the
                    // original error.
                    Conexao.anulaSQL();
                } catch (SQLException x) {}
            }
        }

        // Focus goes back to the rack code field after every attempt, whether it succeeded, failed
        // validation or threw.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                jTextFieldRack.grabFocus();
            }
        });
    }

    void jButtonExcluir_actionPerformed(ActionEvent e) {
        // Without a selected row the button does nothing.
        if (tabelaRacks.getSelectedRow() >= 0) {
            int row = tabelaRacks.getSelectedRow();

            String rack_number = (String)tabelaRacks.getValueAt(row, 0);

            int answer = Funcoes.showPerguntaSimNao(Laboratorio.getInstancia(),
                "Excluir Cadastro de Rack",
                "Tem certeza que deseja excluir a rack número " + rack_number + "?");

            // The database row is deleted only when the dialog returns 0.
            if (answer == 0) {
                try {
                    Statement st = Conexao.getStatement();

                    EquipamentoFilial equip = (EquipamentoFilial)jComboEquipamento.getSelectedItem();
                        BDUtil.deleteRack(st, fil_codigo,
                            equip.getEquipamento().toString(),
                            (String)tabelaRacks.getValueAt(row, 0));
                    // The row leaves the table only after deleteRack returns; on SQLException the
                    // row stays visible and anulaSQL is tried.
                    tabelaRacks.deleteRow(row);
                }
                catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(),
                                           ex.getStackTrace());

                    try
                    {
                        Conexao.anulaSQL();
                    } catch (SQLException x) {}
                }
            }
        }
    }

    public static long getModuloAcesso() {
        // Parses the same string literal on every call, so the result never varies.
        return Long.parseLong("1010060004");
    }
}
