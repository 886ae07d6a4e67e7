/*
 * Swing form for billing exam groupings (type 'F'). Each grouping is keyed by branch, parent exam,
 * collection material and convênio, and holds a list of child exam/material pairs. The user types
 * the parent exam, whose focus-lost lookup may offer an existing all-convênio grouping for
 * editing. The convênio's focus-lost lookup loads an existing grouping into the grid. Child exams
 * are added through OK after a price check and the convênio's per-guide limit, and salvar writes
 * the header row to agrupaexameconvenio and one row per grid line to exameagrupaexameconvenio. The
 * inherited status, 1 to 4, is set by novo, editar, excluir, salvar and cancelar and read by
 * controlaCampos to enable or lock fields.
 */
package evtevex.laboratorio.cadastro.agrupamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Agrupamento de exames/faturamento
 */
public class AgrupaFaturamento extends FrmCadPadrao {

    /**
     * Uses a null layout, so every child gets absolute bounds in jbInit and posicionaComponentes
     * recomputes the widths that depend on the panel width.
     */
    private JPanel panelExame = new JPanel(null);
    private JLabel labelExamePai = new JLabel("Exame Pai:");
    private JLabel labelExameFilho = new JLabel("Exame:");
    private JLabel labelConvenio = new JLabel("Convênio:");
    /**
     * The code fields sit next to a search button and a description label on the same row; the
     * description labels are filled only by the focus-lost lookups and by pesquisar.
     */
    private TTextField txtCodExamePai = new TTextField(5);
    private JComboBox comboExamePai = new JComboBox();
    private TTextField txtCodExameFilho = new TTextField(5);
    private JComboBox comboExameFilho = new JComboBox();
    private TTextField txtCodConvenio = new TTextField(5, TTextField.INTEIRO);
    private JLabel labelDescExamePai = new JLabel();
    private JLabel labelDescExameFilho = new JLabel();
    private JLabel labelDescConvenio = new JLabel();
    private JButton buttonBuscaExamePai = new JButton();
    private JButton buttonBuscaExameFilho = new JButton();
    private JButton buttonBuscaConvenio = new JButton();
    private JButton buttonOK = new JButton("OK");
    /**
     * Saved as aec_ignorarconvenio on the header row; ticking it runs validaQtdeAgrupamentoExame,
     * which can untick it again.
     */
    private JCheckBox checkIgnorarConvenio = new JCheckBox("Permitir que todos os convênios utilizem este agrupamento");
    /**
     * Saved as aec_ignorarmaterial; salvar may untick it when another grouping of the same exam
     * and convênio already has the flag and the user declines to take it over.
     */
    private JCheckBox checkIgnorarMaterial = new JCheckBox("Permitir que todos os materiais de coleta utilizem este agrupamento");
    private JTable tableExames = new JTable();
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    /**
     * Grid rows hold the child exam code, its DadosMaterial object and the description; salvar
     * reads the first two columns back when writing child rows.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Código", "Material", "Exame" });

    /**
     * Column indexes into modelo, shared by localizaExameFilho and the child-row loop in salvar;
     * they must match the column order given to ModeloGridTable.
     */
    private final int COLUNA_CODIGO_EXAME = 0;
    private final int COLUNA_MATERIAL = 1;
    /**
     * Passed to buscaExamePai to select headers whose aec_ignorarconvenio is true; any other value
     * selects headers where it is false.
     */
    private final int TIPO_BUSCA_EXAME = 1;


    /**
     * Builds the layout and listeners, and logs any exception from jbInit instead of throwing it;
     * the upper-case setting on the two exam code fields is applied even when jbInit fails.
     */
    public AgrupaFaturamento() {
        try {
            jbInit();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AgrupaFaturamento");
        }
        txtCodExamePai.setUpperCase(true);
        txtCodExameFilho.setUpperCase(true);
    }

    /**
     * Called on every resize of panelExame. With a panel width of 600, the parent description
     * spans 332 pixels, the convênio description spans 433, the child description ends at 552 and
     * OK sits from 555 to 595, keeping a 5 pixel right margin.
     */
    private void posicionaComponentes() {
        labelDescExamePai.setBounds(263, 5, panelExame.getWidth() - 268, 20);
        labelDescConvenio.setBounds(162, 26, panelExame.getWidth() - 167, 20);
        labelDescExameFilho.setBounds(263, 47, panelExame.getWidth() - 311, 20);
        buttonOK.setBounds(panelExame.getWidth() - 45, 47, 40, 20);
    }

    /**
     * Sets up the layout and wires all listeners. The order matters: controlaCampos runs after
     * every field exists, so the initial status decides which inputs start enabled.
     */
    private void jbInit() throws Exception {
        this.setName("AgrupaFaturamento");
        this.setLabelDescricao("Agrupamento de exames a serem faturados por convênio");
        this.setLabelFormulario("Agrupamento Exames/Faturamento");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/exm_faturamento.jpg")); //NOI18N
        // Height 69 fits the three rows placed at y 5, 26 and 47, each 20 pixels tall, ending at
        // 67.
        panelExame.setPreferredSize(new Dimension(10, 69));
        labelExamePai.setBounds(2, 7, 69, 14);
        txtCodExamePai.setBounds(71, 5, 69, 20);
        txtCodExamePai.setName("txtCodExamePai");
        buttonBuscaExamePai.setBounds(141, 5, 20, 20);
        buttonBuscaExamePai.setName("buttonBuscaExamePai");
        comboExamePai.setBounds(162, 5, 100, 20);
        comboExamePai.setName("comboExamePai");
        labelDescExamePai.setBounds(263, 5, 150, 20);
        labelConvenio.setBounds(2, 28, 69, 14);
        txtCodConvenio.setBounds(71, 26, 69, 20);
        txtCodConvenio.setName("txtCodConvenio");
        buttonBuscaConvenio.setBounds(141, 26, 20, 20);
        buttonBuscaConvenio.setName("buttonBuscaConvenio");
        labelDescConvenio.setBounds(162, 26, 150, 20);
        labelExameFilho.setBounds(2, 49, 69, 14);
        txtCodExameFilho.setBounds(71, 47, 69, 20);
        txtCodExameFilho.setName("txtCodExameFilho");
        buttonBuscaExameFilho.setBounds(141, 47, 20, 20);
        buttonBuscaExameFilho.setName("buttonBuscaExameFilho");
        comboExameFilho.setBounds(162, 47, 100, 20);
        comboExameFilho.setName("comboExameFilho");
        labelDescExameFilho.setBounds(263, 47, 150, 20);
        buttonOK.setBounds(414, 47, 40, 20);
        buttonOK.setName("buttonOK");
        Funcoes.imagemPesquisa(buttonBuscaExamePai);
        Funcoes.imagemPesquisa(buttonBuscaExameFilho);
        Funcoes.imagemPesquisa(buttonBuscaConvenio);
        ScreenUtil.setBorda(new Component[] { labelDescExamePai, labelDescExameFilho, labelDescConvenio }, new TitledBorder(""));
        // The two option checkboxes stack in one GridBag column, both stretching to the full width
        // through fill HORIZONTAL and weightx 1.
        JPanel panelIgnorar = new JPanel(new GridBagLayout());
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.gridy = 0;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.weightx = 1;
        panelIgnorar.add(checkIgnorarConvenio, gb);
        checkIgnorarConvenio.setName("checkIgnorarConvenio");
        gb.gridy++;
        panelIgnorar.add(checkIgnorarMaterial, gb);
        checkIgnorarMaterial.setName("checkIgnorarMaterial");
        // Exam inputs go at the top, the grid of child exams fills the centre, and the option
        // checkboxes sit at the bottom.
        painelCentral.setLayout(new BorderLayout());
        //
        // Adiciona paineis ao layout principal
        //
        this.add(painelCentral, BorderLayout.CENTER);
        painelCentral.add(panelExame, BorderLayout.NORTH);
        painelCentral.add(scrollExames, BorderLayout.CENTER);
        painelCentral.add(panelIgnorar, BorderLayout.SOUTH);
        //
        // Adiciona componentes no painel do filtro de exame
        //
        panelExame.add(labelExamePai);
        panelExame.add(labelExameFilho);
        panelExame.add(labelConvenio);
        panelExame.add(txtCodExamePai);
        panelExame.add(comboExamePai);
        panelExame.add(txtCodExameFilho);
        panelExame.add(comboExameFilho);
        panelExame.add(txtCodConvenio);
        panelExame.add(labelDescExamePai);
        panelExame.add(labelDescExameFilho);
        panelExame.add(labelDescConvenio);
        panelExame.add(buttonBuscaExamePai);
        panelExame.add(buttonBuscaExameFilho);
        panelExame.add(buttonBuscaConvenio);
        panelExame.add(buttonOK);
        //
        // Modelo da tabela de exames
        //
        tableExames.setModel(modelo);
        modelo.setColumnSize(new int[] { 100, 80, 0 }, tableExames);
        buttonOK.setMargin(new Insets(2, 2, 2, 2));
        buttonBuscaExamePai.setFocusable(false);
        buttonBuscaExameFilho.setFocusable(false);
        buttonBuscaConvenio.setFocusable(false);
        // Called before any listener is attached, so the fields reflect the status the form starts
        // in.
        controlaCampos();
        //
        // Eventos
        //
        panelExame.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                posicionaComponentes();
            }
        });
        //
        // Busca o exame pai
        //
        buttonBuscaExamePai.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaExame(txtCodExamePai);
            }
        });
        //
        // Busca o exame para filho
        //
        buttonBuscaExameFilho.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaExame(txtCodExameFilho);
            }
        });
        //
        // Busca o convênio
        //
        buttonBuscaConvenio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaConvenio();
            }
        });
        //
        // Agrupa exames
        //
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The child description must differ from "Não cadastrado", and both the child code
                // and the convênio code must be filled; otherwise the click does nothing, not even
                // clearing the child fields.
                if (!Funcoes.textoVazio(txtCodExameFilho.getText()) && !labelDescExameFilho.getText().equals("Não cadastrado")
                    && !Funcoes.textoVazio(txtCodConvenio.getText())) {
                    // Rejected only when both code and material match the parent. The same exam
                    // with a different material passes this check.
                    if (txtCodExameFilho.getText().equals(txtCodExamePai.getText())
                        && ((DadosMaterial) comboExameFilho.getSelectedItem()).equals(comboExamePai.getSelectedItem())) {
                        Funcoes.mensagem(AgrupaFaturamento.this, "O exame não pode agrupar ele mesmo", Funcoes.MENSAGEM_AVISO);
                    } else {
                        try {
                            DadosMaterial material = (DadosMaterial) comboExameFilho.getSelectedItem();
                            // Loads the exam and convênio data that the price calculation needs.
                            // The parse requires the convênio field to hold numeric text.
                            DadosExames dadosExame = ExameUtil.getDadosExame(Variaveis.filialPadrao, txtCodExameFilho.getText(), material);
                            DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, Integer.parseInt(txtCodConvenio.getText()));
                            // The exam's method code is parsed to an Integer for the price call,
                            // so it must be numeric text.
                            int p = ExameUtil.calculaPrecoExame(Variaveis.filialPadrao, dadosExame, material, dadosConvenio, false, false, false, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
                            // Any price result of 1, 6, 7 or 8 refuses the exam for this convênio
                            // with a warning; any other value lets it continue toward the grid.
                            if (p != 1 && p != 6 && 
                            	p != 7 && p != 8) {
                                // True only when ExameUtil.localizaExame returns a negative value
                                // for this code and material against the grid; otherwise the row
                                // is not added and no message is shown.
                                boolean localizaExame = localizaExameFilho(txtCodExameFilho.getText(), material);
                                if (localizaExame) {
                                	boolean podeAdicionar = true;
                                    // A limit of zero or less means no per-guide limit. For
                                    // example, with a limit of 3 and 3 rows already present,
                                    // adding a 4th asks for confirmation, and only YES_OPTION adds
                                    // it.
                                    if (dadosConvenio.getExamesPorGuia() > 0) {
                                        if (modelo.getRowCount() >= dadosConvenio.getExamesPorGuia()) {
                                        	int r = Funcoes.mensagem(AgrupaFaturamento.this, "O agrupamento tem mais exames que o permitido por guia,\n" +
                                        										"as guias adicionais serão solicitadas na requisição.\n" +
                                        										"Confirmar a adição do exame?", Funcoes.MENSAGEM_PERGUNTA);
                                        	podeAdicionar = (r == JOptionPane.YES_OPTION); 
                                        }
                                    }
                                    if (podeAdicionar) {                                    	
	                                    modelo.addLine(new Object[] { txtCodExameFilho.getText(), comboExameFilho.getSelectedItem(), labelDescExameFilho.getText() });
                                    }
                                }
                            } else
                                Funcoes.mensagem(AgrupaFaturamento.this, "Exame não permitido para o convênio", Funcoes.MENSAGEM_AVISO);
                        } catch (SQLException sqlex) {
                            Funcoes.mensagem(AgrupaFaturamento.this, "Erro ao obter os dados do exame", Funcoes.MENSAGEM_ERRO);
                            ErrorLogger.mostraMensagem(AgrupaFaturamento.this, sqlex.getMessage(), sqlex.getStackTrace(), "AgrupaFaturamento");
                        }
                    }
                    // These resets run after every path inside the outer check, including the
                    // self-group warning and a database error, so the child inputs are always
                    // emptied and ready for the next exam.
                    txtCodExameFilho.clear();
                    comboExameFilho.removeAllItems();
                    labelDescExameFilho.setText("");
                    txtCodExameFilho.requestFocus();
                }
            }
        });
        //
        // Exclui grid dos exames
        //
        tableExames.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The delete key removes only the selected row, and only after YES_OPTION to the
                // confirmation.
                if (tableExames.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (Funcoes.mensagem(AgrupaFaturamento.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modelo.removeLine(tableExames.getSelectedRow());
                    }
                }
            }
        });
        //
        // Busca o exame pai
        //
        txtCodExamePai.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                try {
                    if (!Funcoes.textoVazio(txtCodExamePai.getText())) {
                        if (!buscaExamePai(TIPO_BUSCA_EXAME)) {
                        	ExameUtil.carregarMateriaisColeta(txtCodExamePai.getText(), Variaveis.filialPadrao, comboExamePai);
                        }
                    }
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(AgrupaFaturamento.this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
                }
            }
        });
        //
        // Carrega o combo com os materiais do exame filho
        //
        txtCodExameFilho.addFocusListener(new FocusAdapter() {
        	public void focusLost(FocusEvent e) {
        		try {
        			if (!Funcoes.textoVazio(txtCodExameFilho.getText())) {
        				ExameUtil.carregarMateriaisColeta(txtCodExameFilho.getText(), Variaveis.filialPadrao, comboExameFilho);
        			}
        		} catch (SQLException ex) {
        			ErrorLogger.mostraMensagem(AgrupaFaturamento.this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
        		}
        	}
        });
        //
        // Exibe o convênio
        //
        txtCodConvenio.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCodConvenio.getText())) {
                    try {
                        StringBuffer buf = new StringBuffer("fil_codigo = ");
                        buf.append(Variaveis.filialPadrao);
                        buf.append(" and con_codigo = ");
                        // The convênio code is trimmed and parsed. Non-numeric text raises
                        // NumberFormatException, which the second catch below logs.
                        buf.append(codigoConvenioInformado());
                        String descricao = DBUtil.getDescricao("select con_fantasia from convenios", buf.toString(), "con_fantasia");
                        labelDescConvenio.setText(descricao);
                        if (buscaDados()) {
                            setStatus(3);
                            controlaCampos();
                        }
                    } catch (SQLException ex) {
                        ErrorLogger.mostraMensagem(AgrupaFaturamento.this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
                    } catch (NumberFormatException ex) {
                        ErrorLogger.mostraMensagem(AgrupaFaturamento.this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
                    }
                }
            }
        });
        //
        // Exibe a descrição do exame pai
        //
        comboExamePai.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCodExamePai.getText())) {
                    StringBuffer buf = new StringBuffer("fil_codigo = ");
                    buf.append(Variaveis.filialPadrao);
                    buf.append(" and exa_codigo = ").append(txtCodExamePai.getTextDBEscape());
                    try {
                        String descricao = DBUtil.getDescricao("select exa_descricao from exames", buf.toString(), "exa_descricao");
                        labelDescExamePai.setText(descricao);
                    } catch (SQLException ex) {
                        ErrorLogger.mostraMensagem(AgrupaFaturamento.this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
                    }
                }
            }
        });
        //
        // Exibe a descrição do exame filho
        //
        comboExameFilho.addFocusListener(new FocusAdapter() {
        	public void focusLost(FocusEvent e) {
        		if (!Funcoes.textoVazio(txtCodExameFilho.getText())) {
        			StringBuffer buf = new StringBuffer("fil_codigo = ");
        			buf.append(Variaveis.filialPadrao);
        			buf.append(" and exa_codigo = ").append(txtCodExameFilho.getTextDBEscape());
        			try {
        				String descricao = DBUtil.getDescricao("select exa_descricao from exames", buf.toString(), "exa_descricao");
        				labelDescExameFilho.setText(descricao);
        			} catch (SQLException ex) {
        				ErrorLogger.mostraMensagem(AgrupaFaturamento.this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
        			}
        		}
        	}
        });
        //
        // Valida agrupamentos
        //
        checkIgnorarConvenio.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		if (checkIgnorarConvenio.isSelected()) {
        			validaQtdeAgrupamentoExame(txtCodExamePai.getText());
        		}
        	}
        });
        tableExames.setName("tableExames");
    }
    
    
    /**
     * Counts the convênios that already have child rows for the parent exam under headers not
     * marked for all convênios, and unticks the all-convênio box if that count conflicts with the
     * current status. The query reads the parent exam from its text field.
     */
    private void validaQtdeAgrupamentoExame(String codigoExame) {
    	int qtde = 0;
    	int ultimoConvenio = -1;
    	Statement st = Conexao.getStatement();
    	StringBuilder buf = new StringBuilder();
    	// Rows are grouped per convênio. The NOT filter on the left-joined header column drops
    	// child rows with no matching header, since their flag is null.
    	buf.append("select  a.con_codigo, count(a.exa_codigo) ");
    	buf.append("from exameagrupaexameconvenio a ");
    	buf.append("left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.con_codigo = c.con_codigo and a.aec_tipo = c.aec_tipo ");
    	buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
    	buf.append("where a.fil_codigo = ");
    	buf.append(Variaveis.filialPadrao);
    	buf.append(" and a.exa_codigo = ").append(txtCodExamePai.getTextDBEscape());
    	buf.append(" and a.aec_tipo = '").append("F").append("' ");
    	buf.append(" and not c.aec_ignorarconvenio ");
    	buf.append("group by a.con_codigo ");
    	try {
    		ResultSet rs = Conexao.executeQuery(st, buf.toString());
    		// The first row sets ultimoConvenio and counts 1, and every later row whose convênio
    		// differs from that first one adds 1. Because rows are grouped by convênio, rows for
    		// convênios 5, 7 and 9 give 1, then 2, then 3.
    		while (rs.next()) {
    			if (ultimoConvenio == -1) {
    				ultimoConvenio = rs.getInt("con_codigo");
    				qtde++;
    			}
    			if (ultimoConvenio != rs.getInt("con_codigo")) {
    				qtde++;
    			}
    		}
    		// While editing (status 3) the grouping itself accounts for one convênio, so any count
    		// other than 1 blocks, including 0. For a new grouping (status 2) any existing
    		// convênio blocks. For example, editing with convênios 5 and 7 gives 2, shows the
    		// warning and unticks the box.
    		if ((qtde != 1 && getStatus() == 3) || (qtde > 0 && getStatus() == 2)) {
    			Funcoes.mensagem(this, "Nâo é possível utilizar o agrupamento para todos os convênios,\n pois há configurações de agrupamento para o exame.", Funcoes.MENSAGEM_AVISO);
    			checkIgnorarConvenio.setSelected(false);
    		}
    	} catch (Exception e) {
    		Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" +e.toString(), Funcoes.MENSAGEM_ERRO);
    	}
    	// Closed after both the success and the failure paths, since the catch does not return.
    	Conexao.fecharStatement(st);
    }

    
    /**
     * Looks for an existing grouping of the typed parent exam filtered by the all-convênio flag.
     * It returns whether any row was found, whatever the user answers to the edit prompt. Only the
     * rows sharing the first row's material are loaded into the grid.
     */
    private boolean buscaExamePai(int tipoBusca) {
        boolean retorno = false;
        if (Funcoes.textoVazio(txtCodExamePai.getText()))
            return retorno;
        
        Statement st = Conexao.getStatement();
        // Selects the convênio and material of each header together with every child exam, the
        // child material and its description. The header flags come from the left join on all five
        // key columns.
        StringBuffer buf = new StringBuffer("select a.con_codigo, a.mco_codigo, a.exa_kodigo, a.mco_kodigo, b.exa_descricao, c.aec_ignorarconvenio, c.aec_ignorarmaterial  ");
        buf.append("from exameagrupaexameconvenio a ");
        buf.append("left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.con_codigo = c.con_codigo and a.aec_tipo = c.aec_tipo ");
        buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = ").append(txtCodExamePai.getTextDBEscape());
        buf.append(" and a.aec_tipo = '").append("F").append("' ");
        // The flag condition sits in the WHERE clause, so headers missing from the join are
        // excluded in both branches.
        if (tipoBusca == TIPO_BUSCA_EXAME) {
        	buf.append("and c.aec_ignorarconvenio");
        } else {
        	buf.append("and not c.aec_ignorarconvenio");
        }
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // This first next() both decides the return value and positions the cursor on the row
            // that the do-while below starts from.
            retorno = rs.next();
            if (retorno) {
                if (Funcoes.mensagem(this, "O exame já possui agrupamento que permite a utilização para todos os convênios, deseja edita-lo?", 
                					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    // Accepting moves the form to status 3, so the parent, material and convênio
                    // fields are locked while the existing children stay editable.
                    setStatus(3);
                    controlaCampos();
                    ExameUtil.carregarMateriaisColeta(txtCodExamePai.getText(), Variaveis.filialPadrao, comboExamePai);
                    // The first row's material becomes the parent material. Rows of the same exam
                    // under other materials are skipped in the loop below.
                    int materialPai = rs.getInt("mco_codigo");
                    int indiceMaterial = localizaMaterial(materialPai);
                    if (indiceMaterial > -1)
                        comboExamePai.setSelectedIndex(indiceMaterial);
                    checkIgnorarConvenio.setSelected(rs.getBoolean("aec_ignorarconvenio"));
                    checkIgnorarMaterial.setSelected(rs.getBoolean("aec_ignorarmaterial"));
                    txtCodConvenio.setText(rs.getString("con_codigo"));
                    // Fills the convênio name from the first row's convênio code using the same
                    // description lookup as the convênio focus listener.
                    if (!Funcoes.textoVazio(txtCodExamePai)) {
                        buf.delete(0, buf.length());
                        buf.append("fil_codigo = ");
                        buf.append(Variaveis.filialPadrao);
                        buf.append(" and con_codigo = ");
                        buf.append(rs.getString("con_codigo"));
                        String descricao = DBUtil.getDescricao("select con_fantasia from convenios", buf.toString(), "con_fantasia");
                        labelDescConvenio.setText(descricao);
                    }
                    // 
                    // Carrega os exames agrupados no grid
                    //
                    do {
                        if (rs.getInt("mco_codigo") == materialPai) {
                            DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_kodigo"));
                            modelo.addLine(new Object[] { rs.getString("exa_kodigo"), material, rs.getString("exa_descricao") });
                        }
                    } while (rs.next());
                    txtCodExameFilho.requestFocus();
                } else {
                    limparCampos();
                    txtCodExamePai.requestFocus();
                }
            } else
                txtCodConvenio.requestFocus();
            rs.close();
        } catch (Exception ex) {
            Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.toString(), Funcoes.MENSAGEM_ERRO);
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
        }
        Conexao.fecharStatement(st);
        return retorno;
    }

    
    /**
     * Loads the grouping identified by the parent exam, the selected parent material, the convênio
     * and type 'F' into the grid. It returns true when at least one child row exists. It returns
     * false without a query when the exam or the convênio field is empty.
     */
    private boolean buscaDados() {
        boolean retorno = false;
        if (Funcoes.textoVazio(txtCodExamePai.getText()) || Funcoes.textoVazio(txtCodConvenio.getText()))
            return retorno;
        
        // The grid is emptied before the query, so a grouping that does not exist leaves it empty
        // rather than showing rows from an earlier lookup.
        modelo.clear();
        Statement st = Conexao.getStatement();
        StringBuffer buf = new StringBuffer("select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, c.aec_ignorarconvenio, c.aec_ignorarmaterial ");
        buf.append("from exameagrupaexameconvenio a ");
        buf.append("left join agrupaexameconvenio c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo and a.con_codigo = c.con_codigo and a.aec_tipo = c.aec_tipo ");
        buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
        buf.append("where a.fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and a.exa_codigo = ").append(txtCodExamePai.getTextDBEscape());
        buf.append(" and a.mco_codigo = ");
        // Reads the material code from the parent combo's selected DadosMaterial, so the combo
        // must have been filled and a material selected before this runs.
        buf.append(String.valueOf(((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
        buf.append(" and a.con_codigo = ");
        buf.append(codigoConvenioInformado());
        buf.append(" and a.aec_tipo = '").append("F").append("' ");
        buf.append(" order by a.exa_kodigo, a.mco_kodigo ");
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            retorno = rs.next();
            if (retorno) {
                // Both flags come from the first row only; every row carries the same header
                // values because the join uses the header's full key.
                checkIgnorarConvenio.setSelected(rs.getBoolean("aec_ignorarconvenio"));
                checkIgnorarMaterial.setSelected(rs.getBoolean("aec_ignorarmaterial"));
                // Rows arrive ordered by child exam and child material, and each one adds a grid
                // line with its material object looked up by code.
                do {
                    DadosMaterial material = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("mco_kodigo"));
                    modelo.addLine(new Object[] { rs.getString("exa_kodigo"), material, rs.getString("exa_descricao") });
                } while (rs.next());
            }
            rs.close();
            txtCodExameFilho.requestFocus();
        } catch (Exception ex) {
            Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + ex.toString(), Funcoes.MENSAGEM_ERRO);
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
        }
        Conexao.fecharStatement(st);
        return retorno;
    }

    
    /**
     * Used wherever the convênio is written into SQL text as a number; surrounding spaces are
     * allowed, and other non-digit text throws NumberFormatException.
     */
    private int codigoConvenioInformado() {
        return Integer.parseInt(txtCodConvenio.getText().trim());
    }

    
    /**
     * Returns true when the lookup over the code and material columns gives a negative result. The
     * OK handler adds the row only on true.
     */
    private boolean localizaExameFilho(String exame, DadosMaterial material) {
        int retorno = ExameUtil.localizaExame(exame, material, modelo, COLUNA_CODIGO_EXAME, COLUNA_MATERIAL);
        return retorno < 0;
    }

    
    /**
     * F2 opens the search for whichever of the three code fields has focus; with focus anywhere
     * else nothing happens.
     */
    public void pressioneiF2() {
        if (txtCodExamePai.hasFocus()) {
            buscaExame(txtCodExamePai);
        } else if (txtCodExameFilho.hasFocus()) {
            buscaExame(txtCodExameFilho);
        } else if (txtCodConvenio.hasFocus()) {
            buscaConvenio();
        }
    }

    /**
     * A cancelled search returns null and leaves the field as it was. Focus goes back to the field
     * either way, so its focus-lost lookup runs when the user leaves it.
     */
    private void buscaExame(TTextField campo) {
        Hashtable resultado = Pesquisas.exame(getTopLevelAncestor(), true, false);
        if (resultado != null)
            campo.setText(resultado.get("exa_codigo").toString());
        campo.requestFocus();
    }


    /**
     * Fills the convênio code from the search's con_codigo entry. The name lookup and grouping
     * load happen later in the convênio focus-lost listener.
     */
    private void buscaConvenio() {
        Hashtable convenio = Pesquisas.convenio(getTopLevelAncestor(), true, false);
        if (convenio != null)
            txtCodConvenio.setText(convenio.get("con_codigo").toString());
        txtCodConvenio.grabFocus();
    }

    
    /**
     * Starts a new grouping: clears everything, switches to status 2, which enables every input,
     * and puts the cursor on the parent exam.
     */
    public void novo() {
        limparCampos();
        setStatus(2);
        controlaCampos();
        txtCodExamePai.requestFocus();
    }

    
    /**
     * Writes the grouping in a fixed order: a DELETE of the header by its five key fields, the
     * optional transfer of the ignore-material flag, the header INSERT, then one INSERT per grid
     * row. arquivaSQL runs only when every step succeeded; any exception calls anulaSQL instead.
     */
    public void salvar() {
        if (validaCampos()) { 
            Statement st = Conexao.getStatement();
            try {
                // DELETE on these key fields is the same call excluir uses to remove a
                // grouping. It runs before the header and the child exams are written again with
                // INSERT, so saving an edit rewrites the grouping rather than adding to it.
                SalvaDados salvar = new SalvaDados("agrupaexameconvenio", SalvaDados.DELETE);
                salvar.setAdicionarAspasSimplesString(false);
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
                salvar.adicionaCampo("mco_codigo", 2, false, true, Integer.valueOf(((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
                salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
                salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("F"));
                // Every write in this method goes through the same helper with fil_codigo and the
                // copy parameter from ParametrosGerais.
                DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaFatura());
                //
                // Busca se houve algum registro anterior do agrupamento ignorando material
                //
                if (checkIgnorarMaterial.isSelected()) {
                	StringBuilder buf = new StringBuilder();
                	buf.append(" select count(1) as qtde ");
                	buf.append("   from agrupaexameconvenio ");
                	buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                	buf.append("    and exa_codigo = ").append(txtCodExamePai.getTextDBEscape());
                	buf.append("    and con_codigo = ").append(codigoConvenioInformado());
                	buf.append("    and aec_tipo = '").append("F").append("' ");
                	buf.append("    and aec_ignorarmaterial = true ");
                	ResultSet rs = Conexao.executeQuery(st, buf.toString());
                	if (rs.next()) {
                		if (rs.getInt("qtde") > 0) {
                			int resp = Funcoes.mensagem(this, "Já existe um agrupamento para o exame ignorando material.\nDeseja que o agrupamento em edição ignore material?", Funcoes.MENSAGEM_PERGUNTA);
                			// Yes moves the flag to this grouping: for instance, with material 3
                			// already ignoring material and material 5 being saved, material 3's
                			// header gets false and material 5 is inserted with true. No unticks
                			// the box, so this header is inserted with false.
                			if (resp == JOptionPane.YES_OPTION) {
                				buf.delete(0, buf.length());
                				buf.append(" update agrupaexameconvenio ");
                				buf.append("    set aec_ignorarmaterial = false ");
                				buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                				buf.append("    and exa_codigo = ").append(txtCodExamePai.getTextDBEscape());
                				buf.append("    and aec_tipo = '").append("F").append("' ");
                				buf.append("    and con_codigo = ").append(codigoConvenioInformado());
                				buf.append("    and aec_ignorarmaterial = true ");
                				Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                			} else {
                				checkIgnorarMaterial.setSelected(false);
                			}
                		}
                	}
                }
                // The same SalvaDados object is reused: limpar empties its fields, and the table
                // and operation are set again before the header INSERT.
                salvar.limpar();
                salvar.setTabela("agrupaexameconvenio");
                salvar.setOperacao(SalvaDados.INSERT);
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
                salvar.adicionaCampo("mco_codigo", 2, false, true, Integer.valueOf(((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
                salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
                salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("F"));
                // The flags are read at insert time, after the dialog above may have unticked the
                // ignore-material box.
                salvar.adicionaCampo("aec_ignorarconvenio", 4, false, true, Boolean.valueOf(checkIgnorarConvenio.isSelected()));
                salvar.adicionaCampo("aec_ignorarmaterial", 4, false, true, Boolean.valueOf(checkIgnorarMaterial.isSelected()));
                DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaFatura());                
                // Table and operation are set once before the loop; each pass only clears and
                // re-adds the fields, repeating the header keys with one grid row's exam code and
                // material.
                salvar.setTabela("exameagrupaexameconvenio");
                salvar.setOperacao(SalvaDados.INSERT);
                for (int i = 0; i < tableExames.getRowCount(); i++) {
                    salvar.limpar();
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
                    salvar.adicionaCampo("mco_codigo", 2, false, true, Integer.valueOf(((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
                    salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
                    salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("F"));
                    salvar.adicionaCampo("exa_kodigo", 0, false, true, StringUtil.textoDBEscape(modelo.getValueAt(i, COLUNA_CODIGO_EXAME).toString()));
                    // The material column holds the DadosMaterial object placed by the OK handler
                    // or by the load methods, so the cast and getCodigo apply to every row.
                    salvar.adicionaCampo("mco_kodigo", 2, false, true, Integer.valueOf(((DadosMaterial) modelo.getValueAt(i, COLUNA_MATERIAL)).getCodigo()));
                    DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaFatura());
                }
                Conexao.arquivaSQL();
            } catch (Exception ex) {
                // A failure while undoing is swallowed so the original error is still logged.
                try {
                    Conexao.anulaSQL();
                } catch (SQLException s) {
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento (438)");
            }
            // These steps run whether the save succeeded or failed: the statement is closed, the
            // form is cleared and status returns to 1, which disables every input.
            Conexao.fecharStatement(st);
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    
    /**
     * Only YES_OPTION discards the data. Any other answer keeps the form as it is.
     */
    public void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }


    public void excluir() {
        limparCampos();
        // limparCampos runs first so a cancelled search leaves an empty form. Deletion happens
        // only when a grouping was picked and confirmed with YES_OPTION.
        if (pesquisar()) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                Statement st = Conexao.getStatement();
                try {
                    // Status 4 disables every input while the delete runs; the key fields still
                    // hold the values pesquisar filled in.
                    setStatus(4);
                    controlaCampos();
                    // Only the header row is deleted, using the same five keys that salvar uses
                    // for its first DELETE.
                    SalvaDados salvar = new SalvaDados("agrupaexameconvenio", SalvaDados.DELETE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodExamePai.getTextDBEscape());
                    salvar.adicionaCampo("mco_codigo", 2, false, true, Integer.valueOf(((DadosMaterial) comboExamePai.getSelectedItem()).getCodigo()));
                    salvar.adicionaCampo("con_codigo", 2, false, true, txtCodConvenio.getText());
                    salvar.adicionaCampo("aec_tipo", 0, false, true, StringUtil.textoDBEscape("F"));
                    DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaAgrupaFatura());
                    Conexao.arquivaSQL();
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException s) {
                    }
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento");
                }
                Conexao.fecharStatement(st);
                // As in salvar, the form is cleared and set back to status 1 whether or not the
                // delete succeeded.
                limparCampos();
                setStatus(1);
                controlaCampos();
            }
        }
    }

    
    /**
     * Picks a grouping through the search, then loads its children. If the search is cancelled
     * nothing changes; if the search returns a grouping with no child rows, a warning is shown and
     * the form goes to status 1 with the picked keys still displayed.
     */
    public void editar() {
        limparCampos();
        if (pesquisar()) {
            if (buscaDados()) {
                setStatus(3);
                controlaCampos();
            } else {
                Funcoes.mensagem(this, "Agrupamento não localizado", Funcoes.MENSAGEM_AVISO);
                setStatus(1);
                controlaCampos();
            }
        }
    }

    
    /**
     * Hides the form at once only in status 1; in any other status it asks first and hides only on
     * YES_OPTION.
     */
    public void fechar() {
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
            this.setVisible(false);
    }

    
    /**
     * Checks run in a fixed order and the first failure wins, showing its message and moving focus
     * to the field at fault. For example, a found exam with an empty convênio stops at "Convênio
     * não informado". The material combos are not checked here.
     */
    public boolean validaCampos() {
        if (Funcoes.textoVazio(txtCodExamePai.getText())) {
            Funcoes.mensagem(this, "Exame pai não informado", Funcoes.MENSAGEM_ERRO);
            txtCodExamePai.grabFocus();
            return false;
        }
        // "Não cadastrado" in a description label is treated as a code that was typed but not
        // found.
        if (!Funcoes.textoVazio(txtCodExamePai.getText()) && labelDescExamePai.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Exame pai não localizado", Funcoes.MENSAGEM_ERRO);
            txtCodExamePai.grabFocus();
            return false;
        }
        if (Funcoes.textoVazio(txtCodConvenio.getText())) {
            Funcoes.mensagem(this, "Convênio não informado", Funcoes.MENSAGEM_ERRO);
            txtCodConvenio.grabFocus();
            return false;
        }
        if (!Funcoes.textoVazio(txtCodConvenio.getText()) && labelDescConvenio.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Convênio não localizado", Funcoes.MENSAGEM_ERRO);
            txtCodConvenio.grabFocus();
            return false;
        }
        // A grouping must have at least one child exam to be saved.
        if (modelo.getRowCount() == 0) {
            Funcoes.mensagem(this, "Nenhum exame foi agrupado", Funcoes.MENSAGEM_ERRO);
            txtCodExameFilho.requestFocus();
            return false;
        }
        return true;
    }

    
    /**
     * Resets every input, both combos and the grid, but leaves the status alone; each caller sets
     * the status and calls controlaCampos afterwards.
     */
    private void limparCampos() {
        txtCodExamePai.clear();
        txtCodExameFilho.clear();
        txtCodConvenio.clear();
        labelDescExamePai.setText("");
        labelDescExameFilho.setText("");
        labelDescConvenio.setText("");
        checkIgnorarConvenio.setSelected(false);
        checkIgnorarMaterial.setSelected(false);
        comboExamePai.removeAllItems();
        comboExameFilho.removeAllItems();
        modelo.clear();
    }

    
    /**
     * Status 2 enables every input. Status 3 enables only the child exam entry, OK and the two
     * checkboxes, keeping parent exam, material and convênio fixed because they are the grouping's
     * key. Any other status disables all of them.
     */
    private void controlaCampos() {
        txtCodExamePai.setEnabled(getStatus() == 2);
        txtCodExameFilho.setEnabled(getStatus() == 2 || getStatus() == 3);
        txtCodConvenio.setEnabled(getStatus() == 2);
        comboExamePai.setEnabled(getStatus() == 2);
        comboExameFilho.setEnabled(getStatus() == 2 || getStatus() == 3);
        buttonBuscaExamePai.setEnabled(getStatus() == 2);
        buttonBuscaConvenio.setEnabled(getStatus() == 2);
        buttonBuscaExameFilho.setEnabled(getStatus() == 2 || getStatus() == 3);
        buttonOK.setEnabled(getStatus() == 2 || getStatus() == 3);
        checkIgnorarConvenio.setEnabled(getStatus() == 2 || getStatus() == 3);
        checkIgnorarMaterial.setEnabled(getStatus() == 2 || getStatus() == 3);
    }

    
    /**
     * Static so that the access code can be read without an instance; defineAcessos uses it for
     * access and sets separate codes for insert, edit and delete.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0101901210"); //NOI18N
    }

    
    public void defineAcessos() {
        this.setModuloAcesso(getModuloAcesso());
        this.setModuloInsere(Long.parseLong("0101901211")); //NOI18N
        this.setModuloEdita(Long.parseLong("0101901212")); //NOI18N
        this.setModuloApaga(Long.parseLong("0101901213")); //NOI18N
    }

    
    /**
     * Runs the grouping search and, on a pick, fills the parent exam, convênio and their
     * descriptions straight from the result, then reloads the parent material combo and selects
     * the picked material. It returns false, touching no field, when the search is cancelled.
     */
    private boolean pesquisar() {
        Hashtable resultado = Pesquisas.agrupaFaturamento(getTopLevelAncestor(), false);
        boolean retorno = resultado != null;
        if (retorno) {
            // The result map must contain exa_codigo, exa_descricao, con_codigo, con_fantasia and
            // mco_codigo; their values are converted with toString.
            txtCodExamePai.setText(resultado.get("exa_codigo").toString());
            labelDescExamePai.setText(resultado.get("exa_descricao").toString());
            txtCodConvenio.setText(resultado.get("con_codigo").toString());
            labelDescConvenio.setText(resultado.get("con_fantasia").toString());
            if (!Funcoes.textoVazio(txtCodExamePai.getText())) {
                try {
                    ExameUtil.carregarMateriaisColeta(txtCodExamePai.getText(), Variaveis.filialPadrao, comboExamePai);
                    // When the picked material is not among the loaded materials, the combo keeps
                    // the selection it got when it was loaded, and buscaDados then queries with
                    // that material.
                    int material = localizaMaterial(Integer.parseInt(resultado.get("mco_codigo").toString()));
                    if (material > -1)
                        comboExamePai.setSelectedIndex(material);
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "AgrupaFaturamento (600)");
                }
            }
        }
        // Focus goes to the convênio code whether or not a grouping was picked.
        txtCodConvenio.requestFocus();
        return retorno;
    }

    
    /**
     * Linear scan of the parent material combo for the first item with the given code. With item
     * codes 4, 9 and 12, code 9 gives index 1 and code 7 gives -1; callers change the selection
     * only when the result is not -1.
     */
    private int localizaMaterial(int codigo) {
        int retorno = -1;
        for (int i = 0; i < comboExamePai.getItemCount(); i++) {
            DadosMaterial m = (DadosMaterial) comboExamePai.getItemAt(i);
            if (m.getCodigo() == codigo) {
                retorno = i;
                break;
            }
        }
        return retorno;
    }

    
    /**
     * The form returns no value to a search caller: this text is empty and the field name below is
     * null.
     */
    public String getRetornoParaPesquisa() {
        return "";
    }

    
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

}
