/*
 * Records that exam material entered or left a lab sector. The user picks an entry/exit sector and
 * operation, types a requisição number or a tube label, confirms it into the requisition grid,
 * ticks the received exams and saves. buscaRequisicao resolves the typed code and shows the
 * patient; long codes are decoded as tube labels into the static descriptor dce. confirma queries
 * the exams, filters them by operation and sector, and groups them per guide; adicionaRequisicao
 * then adds or updates a grid row whose hidden columns carry the exam list, lookup key, operation,
 * descriptor and urgency flag. Selecting a row fills the exam grid, and tableChanged copies Rec
 * ticks back into that row's list. salvar writes one sector record per received exam and guide
 * through ExameRequisicaoSetorService, using both maps to skip repeats, and novo resets the
 * screen.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.bean.triagem.ExameRequisicaoSetorBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.triagem.ExameRequisicaoSetorService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ReceberMaterial extends FrmPadrao 
	implements ActionListener, ListSelectionListener, TableModelListener
{
	
	
	/**
	 * Texts written into the patient label, instead of a dialog, when buscaRequisicao rejects a
	 * code while the "no requisição without tube" permission is on.
	 */
	private static final String CODIGO_DA_ETIQUETA_INVALIDO = "Código da etiqueta inválido";
	private static final String CODIGO_DA_ETIQUETA_NAO_CADASTRADA = "Código da etiqueta não está cadastrada.";
	
	JPanel panelCentral = new JPanel(new GridBagLayout());
	JPanel panelTabelas = new JPanel(new BorderLayout());
	JPanel panelRequisicoes = new JPanel(new BorderLayout());
	JPanel panelExames = new JPanel(new BorderLayout());
	JPanel panelBotoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 2));
	JPanel panelBotoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 2));
	JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	JButton buttonBuscaSetores = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	JButton buttonBuscaRequisicao = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	JButton buttonBuscaSetor = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
	JButton buttonOk = ComponenteFactory.novoJButton(this, false);
	JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir ▼", 'I', this);
	JPopupMenu menuImprimir = new JPopupMenu();
	JMenu itemImprimirEtiquetaColeta = ComponenteFactory.novoJMenu(this.menuImprimir, "Etiqueta de coleta", '\0');
	JMenu itemImprimirEtiquetaTriagem = ComponenteFactory.novoJMenu(this.menuImprimir, "Etiqueta de triagem", '\0');
	JMenu itemImprimirMapa = ComponenteFactory.novoJMenu(this.menuImprimir, "Mapa", '\0');
	JMenuItem itemImprimirEtiquetaColetaSelecionado = ComponenteFactory.novoJMenuItem(itemImprimirEtiquetaColeta, "Selecionado", this);
	JMenuItem itemImprimirEtiquetaColetaTodos = ComponenteFactory.novoJMenuItem(itemImprimirEtiquetaColeta, "Todos", this);
	JMenuItem itemImprimirEtiquetaTriagemSelecionado = ComponenteFactory.novoJMenuItem(itemImprimirEtiquetaTriagem, "Selecionado", this);
	JMenuItem itemImprimirEtiquetaTriagemTodos = ComponenteFactory.novoJMenuItem(itemImprimirEtiquetaTriagem, "Todos", this);
	JMenuItem itemImprimirMapaSelecionado = ComponenteFactory.novoJMenuItem(itemImprimirMapa, "Selecionado", this);
	JMenuItem itemImprimirMapaTodos = ComponenteFactory.novoJMenuItem(itemImprimirMapa, "Todos", this);
	/**
	 * Holds either a plain requisição number or a longer tube label code. buscaRequisicao tells
	 * them apart by comparing the length with ParametrosGerais.getDigitosTuboRequisicao.
	 */
	TTextField textRequisicaoTubo = new TTextField(12, TTextField.INTEIRO);
	TTextField textSituacao = new TTextField(200, TTextField.TEXTO);
	/**
	 * Index 0 is Entrada and index 1 is Saída. The index, not the text, drives the query joins,
	 * the filtering in confirma, the grid lookup key and the E/S flag written by salvar.
	 */
	JComboBox comboOperacao = new JComboBox<>(new String[] {"Entrada", "Saída"});
	/**
	 * Comma-separated sector filter. It is read-only, is filled by pesquisaSetor (F2 or the
	 * button) and is emptied with Delete. When set, confirma keeps only exams linked to these
	 * sectors.
	 */
	TTextField textSetores = new TTextField();
	/**
	 * Sector the material enters or leaves. It must resolve to a registered description before
	 * confirma accepts a requisição, and in Saída mode confirma may fill it from the sector where
	 * the exam entered.
	 */
	TTextField textSetorEntSai = new TTextField(3, TTextField.INTEIRO);
	JLabel labelDescSetor = new JLabel();
	JPanel panelDescSetor = ComponenteFactory.novoJPanelBorderLayout(labelDescSetor, null, null, null, null);
	JLabel labelPaciente = new JLabel();
	JPanel panelPaciente = ComponenteFactory.novoJPanelBorderLayout(labelPaciente, null, null, null, null);
	JLabel labelSetor = ComponenteFactory.novoJLabel("Setor(es):", 'e', null, textSetores);
	JLabel labelRequisicao = ComponenteFactory.novoJLabel("Requisição", 'R', null, textRequisicaoTubo);
	JLabel labelSituacao = ComponenteFactory.novoJLabel("Situação", 'a', null, textSituacao);
	JLabel labelOperacao = ComponenteFactory.novoJLabel("Operação", 'O', null, comboOperacao);		
	JLabel labelSetorEntSaida= ComponenteFactory.novoJLabel("Setor Entrada/Saída:", 't', null, textSetorEntSai);
	/**
	 * Maps a guide (requisição code) to the exam codes that confirma read for it. salvar writes an
	 * exam for a guide only when the exam is listed under that guide, so every guide code in an
	 * exam's multiguia list needs an entry, created in confirma.
	 */
	private Map<String, List<String>> mapExameRequisicao = new HashMap<>();
	/**
	 * Requisição code mapped to the exam, material, sector and operation keys already written
	 * during the current save.
	 */
	private Map<String, List<String>> mapExameRequisicaoGravacao = new HashMap<>();
	private JPanel panelLegenda = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private LabelLegenda legendaUrgente = new LabelLegenda(Color.RED, "Urgente", false);

	/**
	 * Shows six columns, but each row added by adicionaRequisicao holds eleven values. Indices 6
	 * to 10 are hidden data read through the COLUNA_ constants.
	 */
	ModeloGridTable modeloRequisicao = 	new ModeloGridTable
				(
						new String[] {"Filial", "Requisição", "Paciente", "Situação", "Operação", "Setor"}
				);
	/**
	 * Rows carry more values than the four headers. Index 4 is the key built from exam code plus
	 * material code, which tableChanged and addLinhaExame use to match rows to exams; indices 5
	 * and 6 feed the renderer.
	 */
	ModeloGridTable modeloExame = new ModeloGridTable
				(
						new String[] {"Código", "Mat.", "Exame", "Rec"}) 
	{
		@Override
		public Class getColumnClass(int c) 
		{ 
			// The class comes from row 0, so the Boolean in Rec is treated as a checkbox column.
			// The call is only made once rows exist.
			return getValueAt(0, c).getClass();
		}
		
		@Override
		public boolean isCellEditable(int row, int col) 
		{
			// Rec is the only editable cell, so tableChanged only has checkbox edits to handle.
			return (col == COLUNA_RECEBIDO);
		}
	}; 
	
	JTable tableRequisicao = new JTable(modeloRequisicao);
	JTable tableExame = new JTable(modeloExame);
	/**
	 * Label descriptor of the requisição being handled. It is static and shared by the screen's
	 * methods: buscaRequisicao and alteraDescSitucao set it, and confirma, adicionaRequisicao and
	 * the queries read its filial, requisição and tube. When it is null, the default filial and
	 * the typed number are used instead.
	 */
	private static DescritorCodigoEtiqueta dce = null;
	/**
	 * Column indices of modeloRequisicao. Indices 0 to 5 are visible; 6 holds the exam list, 7 the
	 * lookup key, 8 the combo index, 9 the label descriptor and 10 the urgency flag.
	 */
	private final int COLUNA_FILIAL = 0;
	private final int COLUNA_REQUISICAO = 1;
	private final int COLUNA_PACIENTE = 2;
	private final int COLUNA_SITUACAO = 3;
	private final int COLUNA_OPERACAO = 4;
	private final int COLUNA_SETOR = 5;
	private final int COLUNA_EXAMES = 6;
	private final int COLUNA_CHAVE_CONSULTA = 7;
	private final int COLUNA_TIPO_OPERACAO = 8;
	private final int COLUNA_ETIQUETA = 9;
	private final int COLUNA_URGENTE = 10;
	
	/**
	 * Column indices of modeloExame. COLUNA_URGENTE_EXAME is declared, but the renderer reads the
	 * urgency flag from index 5.
	 */
	private final int COLUNA_CODIGO = 0;
	private final int COLUNA_MATERIAL = 1;
	private final int COLUNA_DESCRICAO = 2;
	private final int COLUNA_RECEBIDO = 3;
	private final int COLUNA_URGENTE_EXAME = 4;
	
	/**
	 * Selects which label imprimirEtiquetaSelecionada prints: collection labels for 1 and triage
	 * labels for 2.
	 */
	private final int TIPO_ETIQUETA_COLETA = 1;
	private final int TIPO_ETIQUETA_TRIAGEM = 2;

	/**
	 * Read once when the screen is built. When true, Saída also accepts exams with no recorded
	 * entry: confirma drops the "e.set_codigo is not null" filter and stops skipping exams with no
	 * operation.
	 */
	private boolean acesso_sem_entrada = Acesso.getAcesso(300800001L);
	//Variáveis de ação
	private int status = 1;
	/**
	 * Urgency of the requisição found by buscaRequisicao. adicionaRequisicao stores it in hidden
	 * column 10, where the renderer turns it into a red row, and confirma resets it to false after
	 * each confirmation.
	 */
	private boolean requisicaoUrgente = false;
	
	/**
	 * Performs the per-exam sector writes in gravaExameRequisicaoSetor.
	 */
	private ExameRequisicaoSetorService service = new ExameRequisicaoSetorService();
	
	public ReceberMaterial()
	{
		this.montaTela();
		
		//Executa apenas após o form ser carregado.
    	SwingUtilities.invokeLater(new Runnable()
    	{
			@Override
			public void run() 
			{
				// Clears both grids, so the selected-row test below finds no selection and passes
				// an empty requisição.
				novo();
				Funcoes.adicionarCtrlI(getTopLevelAncestor(), panelCentral, Variaveis.filialPadrao, 
						tableRequisicao.getSelectedRow() > -1 ? modeloRequisicao.getValueAt(tableRequisicao.getSelectedRow(), 1).toString() : "");
			}    		
    	});
	}
	
	/**
	 * Acesso ao recebimento
	 */
	public static long getModuloAcesso()
	{
		return 300800000L;
	}
	
	
	/**
	 * Acesso para adicionar exames que não possuem material
	 */
	public static long getModuloAcessoAddExameSemResultado()
	{
		return 300800002L;
	}
	
	/**
	 * Acesso para não adicionar requisições sem tubos
	 */
	public static long getModuloAcessoNaoAddReqSemTubo()
	{
		return 300800003L;
	}
	
	/**
	 * Retorna se não deve adicionar requisições sem tubo.
	 */
	public static boolean getNaoAddReqSemTubo()
	{
		// Both permission helpers are read again on every call, so a change of permission affects
		// the next lookup.
		return Acesso.getAcesso(getModuloAcessoNaoAddReqSemTubo());
	}
	
	
	/**
	 * Retorna se deve adicionar o exame à tela, mesmo que ele não possua resultado.
	 */
	public static boolean getAddExameSemResultado()
	{
		return Acesso.getAcesso(getModuloAcessoAddExameSemResultado());
	}
	
	
	/**
	 * Sizes the fields and buttons, puts the two tables in scroll panes and installs the
	 * renderers. The OK button starts disabled until a requisição is found, and the combo stays
	 * disabled until habilitarCampos enables it.
	 */
	private void config()
	{
		Dimension d = null;
		setLayout(new BorderLayout());
		add(panelCentral, BorderLayout.CENTER);
		panelCentral.setBorder(ScreenUtil.criarBordaVazia());
		textSetores.setPreferredSize(d = new Dimension(130, 20));
		textSetores.setMaximumSize(d);
		textSetores.setMinimumSize(d);
		textRequisicaoTubo.setPreferredSize(d = new Dimension(100, 20));
		textRequisicaoTubo.setMaximumSize(d);
		textRequisicaoTubo.setMinimumSize(d);
		buttonBuscaRequisicao.setMinimumSize(d = new Dimension(20, 20));
		buttonBuscaSetores.setMinimumSize(d);
		buttonBuscaSetor.setMinimumSize(d);
		comboOperacao.setPreferredSize(d = new Dimension(72, 20));
		comboOperacao.setMinimumSize(d);
		comboOperacao.setMaximumSize(d);
		comboOperacao.setEnabled(false);
		textSituacao.setText("");
		textSituacao.setPreferredSize(d = new Dimension(210, 20));
		textSituacao.setMinimumSize(d);
		textSituacao.setSize(d);
		buttonOk.setText("OK");
		buttonOk.setMaximumSize(d = new Dimension(40, 20));
		buttonOk.setMinimumSize(d);
		buttonOk.setPreferredSize(d);
		textSetorEntSai.setText("");
		textSetorEntSai.setPreferredSize(d = new Dimension(50, 20));
		textSetorEntSai.setMinimumSize(d);
		textSetorEntSai.setMaximumSize(d);
		labelDescSetor.setPreferredSize(d = new Dimension(180, 20));
		labelDescSetor.setMinimumSize(d);
		panelDescSetor.setBorder(new TitledBorder(""));
		panelDescSetor.setPreferredSize(d);
		panelDescSetor.setMinimumSize(d);
		panelDescSetor.setSize(d);
		labelPaciente.setPreferredSize(d = new Dimension(215, 20));
		labelPaciente.setMinimumSize(d);
		labelPaciente.setMaximumSize(d);
		panelPaciente.setBorder(new TitledBorder(""));
		panelPaciente.setPreferredSize(d = new Dimension(215, 20));
		panelPaciente.setMaximumSize(d);
		panelPaciente.setMinimumSize(d);
		panelPaciente.setSize(d);
		panelRequisicoes.setBorder(new TitledBorder("Requisições"));
		panelRequisicoes.add(new JScrollPane(tableRequisicao), BorderLayout.CENTER);
		panelExames.setBorder(new TitledBorder("Exames"));
		panelExames.add(new JScrollPane(tableExame), BorderLayout.CENTER);
		modeloRequisicao.setColumnSize(new int[] {30, 70, 0, 0, 70, 40}, tableRequisicao);
		// Each cell gets a new JLabel. Rows whose hidden column 10 holds Boolean true are painted
		// red; other selected rows get the table's selection colour.
		tableRequisicao.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
        	@Override
        	public Component getTableCellRendererComponent(JTable table,
                        				Object value, boolean isSelected, boolean hasFocus, int row,
                        				int column)
        	{
        		JLabel retorno = 
        				new JLabel(value != null ? value.toString() : "");
        		// A selected urgent row is shown in a darker red (ScreenUtil.escurecerCor with
        		// 40), so the selection stays visible on red rows.
        		Color cor = Color.RED;
            	if(isSelected)
            		cor = ScreenUtil.escurecerCor(Color.RED, 40);
            	
            	retorno.setFont(table.getFont());
            	if(table.getModel().getValueAt(row, COLUNA_URGENTE) != null && 
            			table.getModel().getValueAt(row, COLUNA_URGENTE) instanceof Boolean &&
            			(Boolean)table.getModel().getValueAt(row, COLUNA_URGENTE))
            	{
            		retorno.setBackground(cor);
            		retorno.setOpaque(true);
            	}
            	else
            	{
	            	// Unselected, non-urgent labels stay transparent and show the table
	            	// background.
	            	if(isSelected)
	            	{
	            		retorno.setOpaque(isSelected);
	            		retorno.setBackground(table.getSelectionBackground());
	            	}
            	}
            	
            	return retorno;
			}
        });		
		modeloExame.setColumnSize(new int[] {70, 45, 0, 40}, tableExame);
		// Same red/selection logic as the requisição table, but the flag is read from index 5 of
		// the exam row, which valueChanged fills with the exam's urgency. The congelado image is
		// loaded once per renderer instance.
		tableExame.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			private ImageIcon imagemCongelado = ImagemUtils.carregaImagemEvtevex("congelado.gif");
			
        	@Override
        	public Component getTableCellRendererComponent(JTable table,
                        				Object value, boolean isSelected, boolean hasFocus, int row,
                        				int column)
        	{
        		JLabel retorno = 
        				new JLabel(value != null ? value.toString() : "");
            	
            	retorno.setFont(table.getFont());
            	
        		Color cor = Color.RED;
            	if(isSelected)
            		cor = ScreenUtil.escurecerCor(Color.RED, 40);
            	
            	// Only a real Boolean true marks the row. Rows added by addLinhaExame hold the
            	// sector text at index 5, so they are never painted red.
            	if(table.getModel().getValueAt(row, 5) != null && 
            			table.getModel().getValueAt(row, 5) instanceof Boolean &&
            			(Boolean)table.getModel().getValueAt(row, 5))
            	{
            		retorno.setBackground(cor);
            		retorno.setOpaque(true);
            	}
            	else
            	{
	            	if(isSelected)
	            	{
	            		retorno.setOpaque(isSelected);
	            		retorno.setBackground(table.getSelectionBackground());
	            	}
            	}
            	
            	// On the material column, a Boolean true at index 6 (material congelado, from
            	// valueChanged) adds the icon, with the text placed before it.
            	if(column == 1 &&
            			table.getModel().getValueAt(row, 6) != null && 
            			table.getModel().getValueAt(row, 6) instanceof Boolean &&
            			(Boolean)table.getModel().getValueAt(row, 6))
            	{
            		retorno.setHorizontalTextPosition(SwingConstants.LEADING);
            		retorno.setIcon(imagemCongelado);
            	}
            	
            	return retorno;
			}
        });
		// The Rec column uses its own checkbox renderer instead of the label renderer above.
		tableExame.getColumnModel().getColumn(3).setCellRenderer(new CheckBoxRenderer());
		textSetores.setEditable(false);
		textSetores.setToolTipText("<html>Delete - Remove o filtro selecionado<br>F2 - Adiciona um novo filtro</html>");
		buttonBuscaRequisicao.setFocusable(false);	
		buttonBuscaSetores.setFocusable(false);
		labelDescSetor.setEnabled(false);
		labelPaciente.setEnabled(false);
		buttonOk.setEnabled(false);
		panelBotoesEsquerda.add(buttonImprimir);
		panelBotoesEsquerda.add(panelLegenda);
		panelBotoesDireita.add(buttonNovo);
		panelBotoesDireita.add(buttonSalvar);
		panelBotoesDireita.add(buttonCancelar);
		panelBotoesDireita.add(buttonFechar);
	}
	
	/**
	 * Builds the screen. config must run first, so the components are sized before they are placed
	 * in the grid.
	 */
	private void montaTela()
	{
		config();
		
		Funcoes.criaBarraDescricao
		(
			this, 
			"Receber material/setor", 
			"Recebimento de materiais enviados para o setor responsável", 
			"triagem/receber_material_setor.jpg"
		);
		this.panelLegenda.add(this.legendaUrgente);
		
		// GridBag rows, top to bottom: the sector filter and entry/exit sector, the labels, the
		// requisição, patient, operation and situation fields with OK, the requisition table, the
		// exam table (two rows high), and the bottom button bar. The grid is eleven columns wide.
		GridBagConstraints c = new GridBagConstraints();
		Insets i = new Insets(1, 1, 1, 1);
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = i;
		panelCentral.add(labelSetor, c);
		c.gridx ++;
		c.gridwidth = 3;
		panelCentral.add(textSetores, c);
		c.gridx += 3;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		panelCentral.add(buttonBuscaSetores, c);
		c.gridx ++;
		c.gridwidth = 1;
		panelCentral.add(labelSetorEntSaida, c);
		c.gridx ++;
		c.insets = i;
		panelCentral.add(textSetorEntSai, c);
		c.gridx ++;
		c.gridwidth = 1;
		panelCentral.add(buttonBuscaSetor, c);
		c.gridx ++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		panelCentral.add(panelDescSetor, c);
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 2;
		panelCentral.add(labelRequisicao, c);
		c.gridx = 6;
		c.gridwidth = 2;
		panelCentral.add(labelOperacao, c);
		c.gridx += 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		panelCentral.add(labelSituacao, c);
		c.gridy ++;
		c.gridx = 0;
		c.gridwidth = 2;
		panelCentral.add(textRequisicaoTubo, c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelCentral.add(buttonBuscaRequisicao, c);
		c.gridx ++;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;
		panelCentral.add(panelPaciente, c);
		c.gridx += 3;
		c.gridwidth = 2;
		panelCentral.add(comboOperacao, c);
		c.gridx += 2;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentral.add(textSituacao, c);
		c.gridx ++;
		c.weightx = 0;
		panelCentral.add(buttonOk, c);
		c.gridy ++;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 11;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelRequisicoes, c);
		c.gridy ++;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 11;
		c.gridheight = 2;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelExames, c);
		c.gridy += 2;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentral.add
		(
			ComponenteFactory.novoJPanelBorderLayout(null, null, null, panelBotoesDireita, panelBotoesEsquerda), 
			c
		);
		Funcoes.montaEnter(panelCentral);
		Funcoes.montaEnter(panelBotoesDireita);

		//Listener para procurar quando a requisição perder o foco.
		textRequisicaoTubo.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Leaving the requisição field triggers the lookup, so typing or scanning a code
				// and tabbing away is enough.
				buscaRequisicao();
			}
		});
		
		// Selection changes in the requisição table refill the exam grid, and edits to the exam
		// model write the Rec ticks back into the selected row's list.
		tableRequisicao.getSelectionModel().addListSelectionListener(this);
		tableExame.getModel().addTableModelListener(this);
		
		tableRequisicao.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Delete drops the selected row and its exams from the screen only. Nothing is
				// written until salvar, so a dropped row is simply not saved.
				if(e.getKeyCode() == e.VK_DELETE && tableRequisicao.getSelectedRow() > -1)
				{
					modeloExame.clear();
					modeloRequisicao.removeLine(tableRequisicao.getSelectedRow());
					// When the last row goes, the fields are enabled again for the current status.
					if(modeloRequisicao.getRowCount() == 0)
						habilitarCampos();
				}
			}
		});
		
		textSetores.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// The filter field is not editable, so Delete is the only way to clear it by
				// keyboard.
				if(e.getKeyCode() == e.VK_DELETE)
					textSetores.clear();
			}
		});
		
		textSetorEntSai.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Refreshes the sector description every time the field is left. confirma relies
				// on that text to reject unknown sectors.
				preencheDescSetor();
			}
		});
		
		tableRequisicao.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Double-click, or Space as below, loads the row back into the fields so its
				// situation can be changed and confirmed again with OK.
				if(e.getClickCount() == 2 && tableRequisicao.getSelectedRow() > -1)
				{
					alteraDescSitucao(tableRequisicao.getSelectedRow());
				}
			}
		});
		
		tableRequisicao.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// The selection is pinned to the current row before it is loaded for editing.
				if(e.getKeyCode() == e.VK_SPACE && tableRequisicao.getSelectedRow() > -1)
				{
					int row = tableRequisicao.getSelectedRow();
					tableRequisicao.setRowSelectionInterval(row, row);
					e.setKeyCode(e.VK_END);
					alteraDescSitucao(tableRequisicao.getSelectedRow());
				}
			}
		});
	}
	
	/**
	 * Copies a grid row into the input fields for editing and locks every input except the
	 * situation. On OK, confirma runs again with the same requisição, sector and operation, so
	 * adicionaRequisicao finds the existing key and updates that row instead of adding one.
	 */
	private void alteraDescSitucao(int linha)
	{
		textSituacao.setText((String)modeloRequisicao.getValueAt(linha, COLUNA_SITUACAO));
		textSetorEntSai.setText((String)modeloRequisicao.getValueAt(linha, COLUNA_SETOR));
		textRequisicaoTubo.setText((String)modeloRequisicao.getValueAt(linha, COLUNA_REQUISICAO));
		labelPaciente.setText((String)modeloRequisicao.getValueAt(linha, COLUNA_PACIENTE));
		
		// A row without a descriptor sets dce to null.
		dce = modeloRequisicao.getValueAt(linha, COLUNA_ETIQUETA) instanceof DescritorCodigoEtiqueta ?
				(DescritorCodigoEtiqueta)modeloRequisicao.getValueAt(linha, COLUNA_ETIQUETA) : null;
		// Only two options exist, so a mismatch is fixed by switching to the other index. This
		// keeps the combo index equal to the row's operation, which the lookup key depends on.
		if(!((String)modeloRequisicao.getValueAt(linha, COLUNA_OPERACAO)).equalsIgnoreCase(
				comboOperacao.getSelectedItem().toString()))
			comboOperacao.setSelectedIndex(comboOperacao.getSelectedIndex() == 0 ? 1 : 0);
		buttonOk.setEnabled(true);
		comboOperacao.setEnabled(false);
		textSetorEntSai.setEnabled(false);
		textRequisicaoTubo.setEnabled(false);
		buttonBuscaSetor.setEnabled(false);
		buttonBuscaRequisicao.setEnabled(false);
		buttonBuscaSetores.setEnabled(false);
		ScreenUtil.requisitarFoco(textSituacao);
	}
	
	/**
	 * Looks up the sector description for the default filial. Any problem leaves the literal "Não
	 * cadastrado", which confirma checks: an empty field, a missing row, or non-numeric text
	 * making numeroSQL throw NumberFormatException.
	 */
	private void preencheDescSetor()
	{
		if(textSetorEntSai.getText().trim().length() > 0)
		{
			Statement st = Conexao.getStatement();
			if(st != null)
			{
				try
				{
					ResultSet rs = 
							Conexao.executeQuery(st, 
									new StringBuilder("select set_descricao from setores where fil_codigo = ")
											.append(Variaveis.filialPadrao)
											.append(" and set_codigo = ")
											.append(numeroSQL(textSetorEntSai.getText())).toString());
					if(rs.next())
						labelDescSetor.setText(rs.getString("set_descricao"));
					else
						labelDescSetor.setText("Não cadastrado");
					rs.close();
				}
				catch(SQLException sqlex)
				{
					ErrorLogger.mostraMensagem(this, 
							"Não foi possível buscar os dados do setor.\n"+sqlex.getMessage(), 
							sqlex.getStackTrace());
				}
				catch(NumberFormatException nfe)
				{
					labelDescSetor.setText("Não cadastrado");
				}
				Conexao.fecharStatement(st);
			}
		}
		else
			labelDescSetor.setText("Não cadastrado");
	}
	
	/**
	 * Opens the sector search and copies the chosen set_codigo. Focus goes back to the field
	 * either way, so leaving it later refreshes the description.
	 */
	private void buscaSetor()
	{
		Hashtable resultado = Pesquisas.setor(getTopLevelAncestor(), true);
		if(resultado != null)
		{
			textSetorEntSai.setText(resultado.get("set_codigo").toString());
		}
		
		textSetorEntSai.requestFocus();
		
	}
	
	/******************************************************
	 * Prepara os componentes para um novo cadastro.	  *
	 ******************************************************/
	private void novo()
	{
		// Resets both maps and both grids, then restores the sector fields saved by the last
		// salvar under ReceberMaterialSetor.filtro. Status 2 puts the screen in editing mode, with
		// the input fields enabled and Novo/Fechar disabled.
		mapExameRequisicaoGravacao.clear();
		mapExameRequisicao.clear();
		modeloExame.clear();
		modeloRequisicao.clear();
		//setar campos com última pesquisa.
		setAtributos(ParametrosUsuarios.getValor("ReceberMaterialSetor.filtro"));
		textSituacao.setText("");
		status = 2;
		habilitarCampos();
		ScreenUtil.requisitarFoco(textSetorEntSai);
		
		
	}
	
	
	/******************************************************
	 * Retorna os atributos do filtro a ser gravado	      *
	 ******************************************************/
	private String getAtributos()
	{
		// Wraps the two sector fields in a "filtro" tag. setAtributos reads back this same
		// nesting, so the tag names must stay in step.
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("setores", textSetores.getText()));
		bui.append(StringUtil.getTag("setorEntSai", textSetorEntSai.getText()));
		return StringUtil.getTag("filtro", bui.toString());
	}
	
	/******************************************************
	 * Seta os atributos buscados nos componentes do form *
	 ******************************************************/
	private void setAtributos(String atr)
	{
		// Unwraps the "filtro" tag written by getAtributos and fills the two sector fields with
		// what it finds.
		String str = StringUtil.getValor(atr, "filtro");
		textSetores.setText(StringUtil.getValor(str, "setores"));
		textSetorEntSai.setText(StringUtil.getValor(str, "setorEntSai"));
	}
	
	/**
	 * Routes every button and print-menu item, all registered with this listener by
	 * ComponenteFactory. The "Selecionado" items use the current table selection, which is -1 when
	 * nothing is selected.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == buttonFechar)
			setVisible(false);
		else if(e.getSource() == buttonNovo)
			novo();
		else if(e.getSource() == buttonCancelar)
			cancelar();
		else if(e.getSource() == buttonSalvar)
			salvar();
		else if(e.getSource() == buttonBuscaRequisicao)
			pesquisaRequisicao();
		else if(e.getSource() == buttonBuscaSetores)
			pesquisaSetor();
		else if(e.getSource() == buttonBuscaSetor)
			buscaSetor();
		else if(e.getSource() == buttonOk)
			confirma();
		else if(e.getSource() == buttonImprimir)
			menuImprimir.show(buttonImprimir.getParent(), buttonImprimir.getX(), buttonImprimir.getY() + buttonImprimir.getHeight());
		else if(e.getSource() == itemImprimirEtiquetaColetaSelecionado)
			imprimirEtiquetaSelecionada(TIPO_ETIQUETA_COLETA, tableRequisicao.getSelectedRow());
		else if(e.getSource() == itemImprimirEtiquetaTriagemSelecionado)
			imprimirEtiquetaSelecionada(TIPO_ETIQUETA_TRIAGEM, tableRequisicao.getSelectedRow());
		else if(e.getSource() == itemImprimirEtiquetaColetaTodos)
			imprimirTodasEtiquetas(TIPO_ETIQUETA_COLETA);
		else if(e.getSource() == itemImprimirEtiquetaTriagemTodos)
			imprimirTodasEtiquetas(TIPO_ETIQUETA_TRIAGEM);
		else if(e.getSource() == itemImprimirMapaTodos)
			imprimirTodosMapas();
		else if(e.getSource() == itemImprimirMapaSelecionado)
			imprimirMapaSelecionado(tableRequisicao.getSelectedRow());
	}
	
	/**
	 * Prints each row in turn through the single-row method. Rows without received exams print
	 * nothing, and a failure on one row does not stop the others.
	 */
	private void imprimirTodasEtiquetas(int tipoEtiqueta) 
	{
		if(modeloRequisicao.getRowCount() == 0)
			return;

		for(int i = 0; i < modeloRequisicao.getRowCount(); i++)
		{
			imprimirEtiquetaSelecionada(tipoEtiqueta, i);
		}
	}

	/**
	 * Se tipo for TIPO_ETIQUETA_COLETA imprime a etiqueta de coleta dos exames recebidos.
	 * Se tipo for TIPO_ETIQUETA_TRIAGEM imprime a etiqueta de triagem dos exames recebidos.
	 * @param tipoEtiqueta
	 * @param linhaSelecionada
	 */
	private void imprimirEtiquetaSelecionada(int tipoEtiqueta, int linhaSelecionada)
	{
		// A -1 selection shows a warning instead of printing.
		if(linhaSelecionada < 0)
		{
			Funcoes.mensagem(this, "Nenhuma requisição selecionada.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String filial = this.modeloRequisicao.getValueAt(linhaSelecionada, COLUNA_FILIAL).toString();
		String requisicao = this.modeloRequisicao.getValueAt(linhaSelecionada, COLUNA_REQUISICAO).toString();

		
		if(tipoEtiqueta == TIPO_ETIQUETA_COLETA)
		{
			ArrayList<String> exames = new ArrayList<>();
			ArrayList<Integer> materiais = new ArrayList<>();
			// Only exams ticked in Rec are printed, taken from the row's hidden exam list and not
			// from the exam grid.
			ArrayList<ObjetoExame> lista = (ArrayList<ObjetoExame>)this.modeloRequisicao.getValueAt(linhaSelecionada, COLUNA_EXAMES);
			for(ObjetoExame o : lista)
			{
				if(o.getRecebido())
				{
					exames.add(o.getCodigo());
					materiais.add(o.getMaterial().getCodigo());
				}
			}
			
			if(exames.size() > 0)
			{
				// The material codes are unboxed into an int array in the same order as the exam
				// codes, so index i of both describes the same exam.
				int[] mats = new int[materiais.size()];
				for (int i = 0; i < materiais.size(); i++) {mats[i] = materiais.get(i);}
				try
				{
					Impressao.imprimirEtiquetaColeta(filial, 
							requisicao, 
							exames.toArray(new String[exames.size()]), 
							mats, 
							true);
					Conexao.arquivaSQL();
				}
				catch(Exception e)
				{
					try{Conexao.anulaSQL();}catch(Exception ex){;}
				}
				
			}
		}
		else
		{
			// Triage labels take one flat array of alternating exam and material codes. For
			// example, two received exams GLI and URE, both material 3, give ["GLI", "3", "URE",
			// "3"].
			ArrayList<String> examesComMateriais = new ArrayList<>();
			ArrayList<ObjetoExame> lista = (ArrayList<ObjetoExame>)this.modeloRequisicao.getValueAt(linhaSelecionada, COLUNA_EXAMES);
			for(ObjetoExame o : lista)
			{
				if(o.getRecebido())
				{
					examesComMateriais.add(o.getCodigo());
					examesComMateriais.add(String.valueOf(o.getMaterial().getCodigo()));
				}
			}

			if(examesComMateriais.size() > 0)
			{
				try
				{
					Impressao.imprimirEtiquetaTriagem(
							filial, 
							requisicao, 
							examesComMateriais.toArray(new String[examesComMateriais.size()]),
							Variaveis.login, true, false);
					Conexao.arquivaSQL();
				}
				catch(Exception e)
				{
					try{Conexao.anulaSQL();}catch(Exception ex){;}
				}
			}
		}
	}

	/**
	 * Imprime todos os mapas de todas as requisições que possuem exames marcados.
	 */
	private void imprimirTodosMapas() 
	{
		// Loops all rows, like imprimirTodasEtiquetas. A warning only appears for a negative
		// index, which this loop never passes.
		if(modeloRequisicao.getRowCount() == 0)
			return;

		for(int i = 0; i < modeloRequisicao.getRowCount(); i++)
		{
			imprimirMapaSelecionado(i);
		}
	}

	/**
	 * Imprime o mapa da requisição selecionada.
	 * São impressos todos os exames marcados como recebidos.
	 * @param linhaSelecionada
	 */
	private void imprimirMapaSelecionado(int linhaSelecionada) 
	{
		if(linhaSelecionada < 0)
		{
			Funcoes.mensagem(this, "Nenhuma requisição selecionada.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String filial = this.modeloRequisicao.getValueAt(linhaSelecionada, COLUNA_FILIAL).toString();
		String requisicao = this.modeloRequisicao.getValueAt(linhaSelecionada, COLUNA_REQUISICAO).toString();
		
		try
		{
			ArrayList<String> exames = new ArrayList<>();
			ArrayList<Integer> materiais = new ArrayList<>();
			// Builds parallel exam and material arrays from the received exams. A row with none
			// prints no map.
			ArrayList<ObjetoExame> lista = (ArrayList<ObjetoExame>)this.modeloRequisicao.getValueAt(linhaSelecionada, COLUNA_EXAMES);
			for(ObjetoExame o : lista)
			{
				if(o.getRecebido())
				{
					exames.add(o.getCodigo());
					materiais.add(o.getMaterial().getCodigo());
				}
			}
			
			if(exames.size() > 0)
			{
				String[] listaExames = exames.toArray(new String[exames.size()]);
				int[] listaMateriais = new int[materiais.size()];
				for(int i = 0; i < materiais.size(); i++)
					listaMateriais[i] = materiais.get(i);
				
				Impressao.imprimirMapa(
						filial, 
						requisicao, 
						listaExames, 
						listaMateriais, 
						false, 
						false, 
						-1);
				Conexao.arquivaSQL();
			}
		}
		catch(Exception e)
		{
			// Unlike the label printing, a failure here calls Conexao.anulaSQL and then shows the
			// error.
			try{Conexao.anulaSQL();}catch(Exception ex){ }
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberMaterial (633)");
		}
		
	}

	/******************************************************
	 * Pesquisa setor.									  *
	 ******************************************************/
	private void pesquisaSetor()
	{
		// The dialog is pre-selected from the current filter text split on commas. Only OK
		// replaces the filter; cancelling keeps the old one.
		DialogoSetor dlg = DialogoSetor.novaInstancia(getTopLevelAncestor());
		
		if(!Funcoes.textoVazio(textSetores.getText()))
		{
			dlg.setSelecionados(textSetores.getText().split(","));
		}
		dlg.setVisible(true);
		
		if(dlg.getOK())
		{
			textSetores.clear();
			// The chosen sectors are joined with ", ", for example "3, 7". listaNumerosSQL later
			// splits this on commas and trims each part.
			StringBuilder buf = new StringBuilder();
			for(String s : dlg.getSelecionados())
			{
				if(!Funcoes.textoVazio(buf.toString()))
					buf.append(", ");
				buf.append(s);
			}
			
			textSetores.setText(buf.toString());
		}
		
	}
	
	/**
	 * Copies the chosen req_codigo and returns focus to the field. Leaving the field afterwards
	 * runs buscaRequisicao.
	 */
	private void pesquisaRequisicao()
	{
		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false, false, false);
		if(resultado != null)
			textRequisicaoTubo.setText(resultado.get("req_codigo").toString());
		ScreenUtil.requisitarFoco(textRequisicaoTubo);
	}
	
	/**
	 * Busca a requisição/tubo.
	 */
	private void buscaRequisicao()
	{
		// Resolves the typed code and shows the patient. An empty field does nothing, which
		// matters because this runs on every focus loss.
		if(Funcoes.textoVazio(textRequisicaoTubo.getText()))
			return;
		
		// With this permission on, the text must decode to a tube label that is registered with
		// undeleted exams. Otherwise the field is emptied and the reason is shown in the patient
		// label. The descriptor here is a local variable; the field dce is set below.
		if(getNaoAddReqSemTubo())
		{
			DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(textRequisicaoTubo.getText());
			if(dce == null)
			{
				this.labelPaciente.setText(CODIGO_DA_ETIQUETA_INVALIDO);
				textRequisicaoTubo.setText("");
				ScreenUtil.requisitarFoco(textRequisicaoTubo);
				return;
			}
			else
			{
				if(!contemCadastro(dce))
				{
					this.labelPaciente.setText(CODIGO_DA_ETIQUETA_NAO_CADASTRADA);
					textRequisicaoTubo.setText("");
					ScreenUtil.requisitarFoco(textRequisicaoTubo);
					return;					
				}
			}
		}
		
		// The shared descriptor is cleared, so a plain requisição number never keeps a tube from
		// an earlier lookup.
		dce = null;
		// Text longer than the configured number of requisição digits is treated as a tube label.
		// checaEtiqueta shows its own warning, and a descriptor without a requisição also empties
		// the field. On success, the field is replaced by the decoded requisição number.
		if(textRequisicaoTubo.getText().length() > evtevex.comum.ParametrosGerais.getDigitosTuboRequisicao())
		{
			dce = checaEtiqueta(textRequisicaoTubo.getText());
			if(dce == null || dce.getRequisicao() == null)
			{
				textRequisicaoTubo.clear();
				ScreenUtil.requisitarFoco(textRequisicaoTubo);
				return;
			}
			else
			{
				textRequisicaoTubo.setText(dce.getRequisicao());
			}
		}
		
		labelPaciente.setText("");
		Statement st = Conexao.getStatement();
		try
		{
			//Carregar paciente
			String guias[] = new String[] {textRequisicaoTubo.getText()};
			// When guides are grouped, either by the interface parameter or by the external-lab
			// rule for this requisição, the patient is searched across every guide that
			// RecepcaoUtil.verificaMultiGuias returns.
			boolean agruparMultiguias = evtevex.comum.ParametrosGerais.isAgruparGuiasInterface() ||
					DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), textRequisicaoTubo.getText());
			if(agruparMultiguias)

			{
				Integer[] is = RecepcaoUtil.verificaMultiGuias(st, dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), textRequisicaoTubo.getText(), true);
				guias = new String[is.length];
				int pos = 0;
				for(Integer i : is)
				{
					guias[pos++] = String.valueOf(i);
				}
			}
			
			// Takes the patient name and urgency from the first undeleted requisição among the
			// guides. coalesce turns a null req_urgente into false.
			StringBuilder bui = new StringBuilder();
			bui.append("select distinct b.pac_nome, coalesce(a.req_urgente, false) as req_urgente from requisicao a ");
			bui.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
			bui.append("where a.fil_codigo = ").append(dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial());
			bui.append(" and a.req_codigo in (");
			for(int i = 0; i < guias.length; i++)
			{
				if(i > 0)
					bui.append(", ");
				bui.append(numeroSQL(guias[i]));
			}
			bui.append(") ");
			bui.append(" and a.req_excluida = false ");
			bui.append(" limit 1 ");
				
			ResultSet rs = Conexao.executeQuery(st, bui);
			if(rs.next())
			{
				labelPaciente.setText(rs.getString("pac_nome"));
				// A found requisição enables OK. A missing one clears the field and returns early,
				// which skips the focus move at the end.
				requisicaoUrgente = rs.getBoolean("req_urgente");
				buttonOk.setEnabled(true);
			}
			else
			{
				Funcoes.mensagem(this, "Requisição não localizada.", JOptionPane.WARNING_MESSAGE);
				textRequisicaoTubo.clear();
				ScreenUtil.requisitarFoco(textRequisicaoTubo);
				
				return;
					
			}
		}
		catch(Exception ex)
		{
			// A database error shows a message but still moves focus to the operation combo below;
			// the statement is closed in finally in every case.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial");
		}
		finally 
		{
			Conexao.fecharStatement(st);
		}
		
		ScreenUtil.requisitarFoco(comboOperacao);
	}

	/**
	 * Rebuilds the exam grid from the selected row's hidden list. Each line carries the hidden key
	 * at index 4 (code plus material, e.g. "GLI" and 3 give "GLI3") and the urgent and congelado
	 * flags at 5 and 6 for the renderer.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{
		if(tableRequisicao.getSelectedRow() > -1)
		{
			modeloExame.clear();
			ArrayList<ObjetoExame> lista = (ArrayList<ObjetoExame>)this.modeloRequisicao.getValueAt(tableRequisicao.getSelectedRow(), COLUNA_EXAMES);
			for(ObjetoExame o : lista)
			{
				// The two branches build the same line. With the "add exam without result"
				// permission on, only exams whose situação is empty are shown; otherwise every
				// exam is shown.
				if(!getAddExameSemResultado())
					modeloExame.addLine(new Object[] 
					      {
							o.getCodigo(), 
							o.getMaterial().getAbreviatura(), 
							o.getDescricao(), 
							o.getRecebido(),
							o.getCodigo().concat(o.getMaterial().getCodigo()+""),
							new Boolean(o.isUrgente()),
							new Boolean(o.isMaterialCongelado())
					      });
				else
					if(Funcoes.textoVazio(o.getSituacao()))
						modeloExame.addLine(new Object[] 
					      {
							o.getCodigo(), 
							o.getMaterial().getAbreviatura(), 
							o.getDescricao(), 
							o.getRecebido(),
							o.getCodigo().concat(o.getMaterial().getCodigo()+""),
							new Boolean(o.isUrgente()),
							new Boolean(o.isMaterialCongelado())
					      });
				
			}
		}
	}

	/**
	 * Only Rec edits are handled. The checkbox is copied into the exam with the same key in the
	 * selected requisição's list, so salvar sees it.
	 */
	public void tableChanged(TableModelEvent e) 
	{
		int linha = e.getFirstRow();
        int coluna = e.getColumn();
        
        if(coluna != COLUNA_RECEBIDO)
        	return;
        
        boolean b = ((Boolean)modeloExame.getValueAt(linha, COLUNA_RECEBIDO)).booleanValue();
        // Index 4 holds the exam-plus-material key. Every exam in the selected row's list whose
        // code and material give the same key gets the new value.
        String chave = modeloExame.getValueAt(linha, 4).toString();
        for(ObjetoExame o : (ArrayList<ObjetoExame>)modeloRequisicao.getValueAt(tableRequisicao.getSelectedRow(), COLUNA_EXAMES))
        	if(chave.equals(o.getCodigo().concat(o.getMaterial().getCodigo()+"")))
        		o.setRecebido(b);
	}
	
	
	
	/**
	 * Only a Yes to the question clears the grids and both maps. Status 1 then enables Novo/Fechar
	 * and disables the inputs and Salvar.
	 */
	private void cancelar() 
	{
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
		{
			modeloExame.clear();
			modeloRequisicao.clear();
			status = 1;
			habilitarCampos();
			buttonNovo.grabFocus();
			buttonOk.setEnabled(false);
			this.mapExameRequisicaoGravacao.clear();
			this.mapExameRequisicao.clear();
		}		
	}

	/**
	 * Confirma a adição de uma requisição na tabela.
	 */
	private void confirma()
	{
		// Adds the current requisição or tube to the grid for the chosen sector and operation. An
		// empty requisição just disables OK. An empty or unregistered sector is refused before any
		// query runs.
		if(textRequisicaoTubo.getText().isEmpty())
		{
			buttonOk.setEnabled(false);
			return;
		}
		
		if(textSetorEntSai.getText().isEmpty() || labelDescSetor.getText().equalsIgnoreCase("Não cadastrado"))
		{
			Funcoes.mensagem(this, "Campo setor deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSetorEntSai);
			return;			
		}
		
		boolean agruparMultiguias;
		Statement st = Conexao.getStatement();
		try
		{
			// Fetches every guide of the requisição. Each guide gets an empty list in both maps
			// unless it already has one, so lists built by earlier confirmations are kept for
			// salvar.
			Integer multiguias[] = RecepcaoUtil.verificaMultiGuias(dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), 
					dce == null ? textRequisicaoTubo.getText() : dce.getRequisicao(), 
					true);
			
			if(multiguias != null)
			{
				for(int i = 0; i < multiguias.length; i++)
				{
					if(!this.mapExameRequisicao.containsKey(multiguias[i].toString()))
					{
						this.mapExameRequisicao.put(multiguias[i].toString(), new ArrayList<>());
					}
					if(!this.mapExameRequisicaoGravacao.containsKey(multiguias[i].toString()))
					{
						this.mapExameRequisicaoGravacao.put(multiguias[i].toString(), new ArrayList<>());
					}
				}
			}
			
			agruparMultiguias = 
					evtevex.comum.ParametrosGerais.isAgruparGuiasInterface() ||
					DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), textRequisicaoTubo.getText());
			
			// When a requisição belongs to more than one guide and grouping is off, the operator
			// decides. Only an explicit No narrows the search to the typed requisição, or to the
			// label's requisição when a descriptor exists.
			if (multiguias != null && multiguias.length > 1 && !agruparMultiguias && 
				Funcoes.mensagem(this,
					"A requisição faz parte de uma multiguia, deseja adicionar os exames da multiguia?", 
					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION)
			{
				//Caso o operador não deseje adicionar os exames da multiguia.
				multiguias = new Integer[] {Integer.parseInt(dce != null ? dce.getRequisicao() : textRequisicaoTubo.getText())};
			}
			
			
			// Builds the exam query step by step. The shape changes with the sector filter, the
			// operation and whether a tube label is in use.
			StringBuilder bui = new StringBuilder();
			
			bui.append("select distinct a.exa_codigo, a.mco_codigo, b.exa_descricao, ");
				bui.append("a.exr_datamaterialsetor, ");
				bui.append("a.usr_codmaterialsetor, ");
				bui.append("a.req_codigo, ");
				bui.append("a.fil_codigo, ");
				bui.append("a.exr_situacao, ");
				bui.append("coalesce(a.exr_urgente, false) as exr_urgente, ");
				bui.append("coalesce(emc.emc_materialcongelado, false) as emc_materialcongelado ");
			if(!Funcoes.textoVazio(textSetores.getText()))
				bui.append(", c.set_codigo ");
			// In Saída, setorEntrada comes from the recorded sector of each exam (join e). In
			// Entrada, it is the typed sector repeated as a constant on every row.
			if(comboOperacao.getSelectedIndex() == 1)
				bui.append(", e.set_codigo as setorEntrada ");
			else
				bui.append(", ").append(numeroSQL(textSetorEntSai.getText())).append(" as setorEntrada ");
			// With a tube label, the recipient join d is also used to keep only exams in that
			// tube.
			if(dce != null)
				bui.append(", d.rec_codigo ");
			bui.append("from examerequisicao a ");
			bui.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
			bui.append("left join examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
			
			if(!Funcoes.textoVazio(textSetores.getText()))
				bui.append("left join examesetor c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
			
			bui.append("left join examerequisicaorecipiente d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo  and a.req_codigo = d.req_codigo ");
			if(comboOperacao.getSelectedIndex() == 1)
				bui.append("left join examerequisicaosetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo  and a.req_codigo = e.req_codigo ");
			
			bui.append("where a.fil_codigo = ").append(dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial());
			
				// Several guides become an IN list of their codes; otherwise only the typed
				// requisição is matched.
				if(multiguias != null && multiguias.length > 1)
				{
					bui.append(" and a.req_codigo in (");
					for(int i = 0; i < multiguias.length; i++)
					{
						if(i > 0)
							bui.append(", ");
						bui.append(multiguias[i]);
					}
					bui.append(") ");
				}
				else
					bui.append(" and a.req_codigo = ").append(numeroSQL(textRequisicaoTubo.getText()));

			// With a sector filter, Saída keeps exams whose recorded entry ('E') is in the typed
			// sector or in the filter, while Entrada keeps exams linked to the filter sectors
			// through examesetor. Without a filter, Saída needs a recorded sector unless
			// acesso_sem_entrada is on. In Saída with an empty entry/exit sector and a filter, no
			// sector condition is added.
			if(!Funcoes.textoVazio(textSetores.getText()))
			{
				if(comboOperacao.getSelectedIndex() == 1)
				{
					if(!Funcoes.textoVazio(textSetorEntSai))
					{
						bui.append(" and (e.set_codigo = ").append(numeroSQL(textSetorEntSai.getText()));
						bui.append("   or e.set_codigo in (").append(listaNumerosSQL(textSetores.getText()))
							.append(")) and e.ert_operacao = '").append("E").append("' ");
					}
				}
				else
					bui.append(" and c.set_codigo in (").append(listaNumerosSQL(textSetores.getText())).append(") ");
			}
			else
				if(comboOperacao.getSelectedIndex() == 1 && !acesso_sem_entrada)
					bui.append(" and e.set_codigo is not null");
			
			bui.append(" and a.exr_excluido = false ");
			
			// Restricts the recipient rows to the guides and to the label's tube number and
			// filial.
			if(dce != null)
			{
				if(multiguias != null && multiguias.length > 1)
				{
					bui.append(" and d.req_codigo in (");
					for(int i = 0; i < multiguias.length; i++)
					{
						if(i > 0)
							bui.append(", ");
						bui.append(multiguias[i]);
					}
					bui.append(") ");
				}
				else
					bui.append(" and d.req_codigo = ").append(numeroSQL(textRequisicaoTubo.getText()));
				bui.append(" and d.rec_codigo = ").append(dce.getTubo());
				bui.append(" and d.fil_codigo = ").append(dce.getFilial());
			}
			
			// Sorts by filial, then urgent exams first, then requisição and tube.
			bui.append(" order by a.fil_codigo ");
			bui.append(", exr_urgente desc, a.req_codigo ");
			if(dce != null)
				bui.append(", d.rec_codigo ");
			
			ResultSet rs = Conexao.executeQuery(st, bui);
			ArrayList<ObjetoExame> exames = new ArrayList<>();
			String codigos = "";
			ArrayList<String> listaMultiguias = new ArrayList<>();
			int reqAnterior = -1;
			while(rs.next())
			{
				
				// When the guides are listed separately, each change of req_codigo between
				// consecutive rows closes the current group. That group is sent to
				// adicionaRequisicao as its own grid row, and the exam list, skipped codes and
				// guide list start fresh.
				if(multiguias != null && multiguias.length > 1 && !agruparMultiguias && (reqAnterior == -1 || reqAnterior != rs.getInt("req_codigo")))
				{
					if(reqAnterior > -1)
						adicionaRequisicao(String.valueOf(reqAnterior), exames, codigos);
					
					exames = new ArrayList<>();
					reqAnterior = rs.getInt("req_codigo");
					codigos = "";
					listaMultiguias.clear();
					
				}

				// Wraps the row so verificaOperacao can report the exam's recorded operation and
				// sector. In Saída that sector is read from setorEntrada; in Entrada it is the
				// typed sector.
				ExameRequisicaoSetor ers = 
						new ExameRequisicaoSetor
						(
								dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), 
								null, 
								rs.getInt("mco_codigo"), 
								rs.getString("req_codigo"), 
								DBUtil.campoNull(rs.getString("setorEntrada")) ? null : Integer.parseInt(rs.getString("setorEntrada")), 
								rs.getString("exa_codigo"), 
								evtevex.comum.Variaveis.login, 
								null, 
								null, 
								null
						);
				
				ers.verificaOperacao();
				//Combo em Saída e o exame possui entrada registrada.
				if(comboOperacao.getSelectedIndex() == 1 && ers.getOperacao() != null && ers.getOperacao().equalsIgnoreCase("E"))
				{
					// For Saída of an exam that has an entry, an empty sector field or a matching
					// sector accepts the exam and copies its sector into the field. An exam
					// entered in another sector is skipped and its code is added to codigos, which
					// adicionaRequisicao can offer in the other-sector dialog.
					if(textSetorEntSai.getText().isEmpty() || 
							Integer.parseInt(textSetorEntSai.getText()) == ers.getSetor().intValue())
					{
						textSetorEntSai.setText(ers.getSetor() + "");
						preencheDescSetor();
					}
					else
					{
						codigos = codigos.concat(ers.getCodigo() + ", ");
						continue;
					}
				}
				//Combinações de operação do exame e do combo que não devem ser adicionadas.
				else if((comboOperacao.getSelectedIndex() == 0 && ers.getOperacao() != null &&
						ers.getOperacao().equalsIgnoreCase("E")) ||
						(ers.getOperacao() != null && ers.getOperacao().equalsIgnoreCase("S") &&
						comboOperacao.getSelectedIndex() == 1) ||
						(comboOperacao.getSelectedIndex() == 1 && ers.getOperacao() == null && !acesso_sem_entrada))
				{
					// Skipped combinations: Entrada of an exam whose last operation is an entry,
					// Saída of one whose last operation is an exit, and Saída of an exam with no
					// operation unless acesso_sem_entrada is on.
					continue;
				}
				
				// The same exam and material may appear once per guide. When it is already in the
				// list, its guide list is reused, so the new guide is appended to that exam's
				// existing list.
				int pos = pesquisaExameAdicionado(rs.getString("exa_codigo"), rs.getInt("mco_codigo"), exames);
				if(pos > -1)
					listaMultiguias = exames.get(pos).getMultiguias();
							
				// For example, exam GLI with material 3 read for guides 100 and then 101 ends as
				// one exam whose guide list is [100, 101]. salvar later writes it for both guides.
				if(!listaMultiguias.contains(rs.getString("req_codigo")))
					listaMultiguias.add(rs.getString("req_codigo"));
				ObjetoExame e = 
						new ObjetoExame(
								rs.getString("exa_codigo"), 
								rs.getString("exa_descricao"), 
								ExameUtil.getDadosMaterial(dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), rs.getInt("mco_codigo")), 
								rs.getString("usr_codmaterialsetor"), 
								rs.getTimestamp("exr_datamaterialsetor"),
								rs.getString("exr_situacao"),
								true,
								listaMultiguias,
								rs.getBoolean("exr_urgente"),
								rs.getBoolean("emc_materialcongelado"));
				
				//Registra os exames lidos de cada requisição.
				this.mapExameRequisicao.get(rs.getString("req_codigo")).add(e.getCodigo());
				
				// Only the first occurrence is kept. After it is added, a new list is started so
				// the next exam does not share this one's guides.
				if(!exames.contains(e) && pos < 0)
				{
					exames.add(e);
					listaMultiguias = new ArrayList<>();
				}
			}
			//Adiciona a última requisição lida (ou a única).
			adicionaRequisicao(reqAnterior > -1 ? String.valueOf(reqAnterior) : textRequisicaoTubo.getText(), exames, codigos);
		}
		catch(Exception ex)
		{
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial");
		}
		finally 
		{
			Conexao.fecharStatement(st);
		}
		// Runs after both success and failure: the requisição input is cleared for the next scan
		// and the fields are enabled again for the current status.
		buttonOk.setEnabled(false);
		textRequisicaoTubo.clear();
		labelPaciente.setText("");
		textSituacao.setText("");
		requisicaoUrgente = false;
		ScreenUtil.requisitarFoco(textRequisicaoTubo);
		habilitarCampos();
	}

	/**
	 * Removes, in place, the exams whose situação is "T" or "F" and returns whether any were
	 * removed. The index only advances when nothing is removed. For example, [A "", B "T", C "F"]
	 * becomes [A] and the method returns true.
	 */
	private boolean temExameSemMaterial(ArrayList<ObjetoExame> exames)
	{
		boolean retorno = false;
		int i = 0;
		while(!exames.isEmpty() && i < exames.size())
		{
			ObjetoExame e = exames.get(i);
			if("T".equalsIgnoreCase(e.getSituacao()) || "F".equalsIgnoreCase(e.getSituacao()))
			{
				retorno = true;
				exames.remove(i);
			}
			else
				i++;
		}
		return retorno;
	}
	
	/**
	 * Adiciona uma linha na tabela para cada requisição/tubo
	 * @param requisicaoTubo
	 * @param exames
	 * @param outrosExames
	 */
	private void adicionaRequisicao(String requisicaoTubo, ArrayList<ObjetoExame> exames, String outrosExames)
	{
		// Runs before anything else, so the collected exams are the only ones that can reach the
		// grid.
		boolean semMaterial = temExameSemMaterial(exames);
		
		if(exames.size() > 0)
		{
			if(semMaterial)
				Funcoes.mensagem(this, 
						"Alguns exames não serão adicionados pois não foram coletados. Verifique antes de adicionar a requisição ao setor.", 
						JOptionPane.WARNING_MESSAGE);
			
			Object obj[] = null;
			int pos = -1;
			if(tableRequisicao.getRowCount() > -1)
			{
				/*
				 * Não adicionar a requisição ao grid se para o mesmo setor e operação
				 * o número da requisição já foi adicionado.
				 */				
				if((pos = modeloRequisicao.localizar(COLUNA_CHAVE_CONSULTA, 
						requisicaoTubo + 
						textSetorEntSai.getText() + comboOperacao.getSelectedIndex())) == -1)
				{
					// The row key is the requisição, sector text and combo index run together,
					// e.g. requisição 1234, sector 5 and Entrada (0) give "123450". A key that is
					// already in the grid updates that row instead of adding one.
					obj = new Object[]
						{
							dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), 
							requisicaoTubo,
							labelPaciente.getText(),
							textSituacao.getText(),
							comboOperacao.getSelectedItem().toString(),
							textSetorEntSai.getText(),
							exames,
							requisicaoTubo +
							textSetorEntSai.getText() + comboOperacao.getSelectedIndex(),
							comboOperacao.getSelectedIndex(),
							dce,
							new Boolean(requisicaoUrgente)
						};					
				}
			}
			
			if(obj != null)
			{
				// Selecting the new last row triggers valueChanged, which shows its exams.
				modeloRequisicao.addLine(obj);
				tableRequisicao.setRowSelectionInterval(this.tableRequisicao.getRowCount() - 1, this.tableRequisicao.getRowCount() - 1); 
			}
			else
			{
				//Atualiza as informações
				tableRequisicao.setValueAt(textSituacao.getText(), pos, COLUNA_SITUACAO);
				// The situação is written first, then the existing row is selected, which makes
				// valueChanged reload its exams into the exam grid. addLinhaExame compares against
				// that grid, so only exams not yet shown are appended to the grid and to the row's
				// list.
				ArrayList<ObjetoExame> ex = null;
				if(pos != -1)
				{
					
					ex = (ArrayList<ObjetoExame>)modeloRequisicao.getValueAt(pos, COLUNA_EXAMES);
					tableRequisicao.setRowSelectionInterval(pos, pos); 
					tableRequisicao.scrollRectToVisible(tableRequisicao.getCellRect(pos, 0, false));
				}

				for(ObjetoExame o : exames)
				{
					if(!getAddExameSemResultado())
						addLinhaExame(ex, o);
					else if(Funcoes.textoVazio(o.getSituacao()))
						addLinhaExame(ex, o);
				}
			}
		}
		else if(semMaterial)
			Funcoes.mensagem(this, 
					"Nenhum exame da requisição foi coletado. Verifique antes de adicionar a requisição ao setor.", 
					JOptionPane.WARNING_MESSAGE);
		else if(outrosExames.trim().length() > 0 && comboOperacao.getSelectedIndex() == 1)
		{
			// With no exams accepted but some skipped because they entered another sector (Saída
			// only), the operator may choose one of those sectors in DialogoExames.
			if(Funcoes.mensagem(this, "Os exames "+ (dce != null ? "deste tubo " : " desta requisição ") + 
					"se encontram em outro setor.\nDeseja visualizar para efetuar a saída?", Funcoes.MENSAGEM_PERGUNTA, true) 
						== JOptionPane.YES_OPTION)
			{
				DialogoExames dlg = 
						DialogoExames.novaInstancia(getTopLevelAncestor(), requisicaoTubo, outrosExames, 
								this.dce == null ? evtevex.comum.Variaveis.filialPadrao : this.dce.getFilial());
				dlg.setVisible(true);
				if(dlg.getOK())
				{
					this.textSetorEntSai.setText(dlg.getSelecionado());
					this.comboOperacao.setSelectedIndex(1);
					// On OK, confirma runs again with the chosen sector in Saída mode. The
					// requisição field still holds the code, because the outer confirma clears it
					// only after this returns.
					confirma();
					return;
				}
			}
		}
		else
		{
			// Chooses the explanation for an empty result from the operation and from whether a
			// sector filter is set.
			String msg = Funcoes.textoVazio(textSetores) ? "em nenhum setor." : "nos setores selecionados.";
			if(comboOperacao.getSelectedIndex() == 1)
				Funcoes.mensagem
				(
					this, 
					"Os exames "+ (dce != null ? "do tubo " : " desta requisição ") + 
							"não se encontram "+  msg +
							"\nVerifique se foi efetuada a entrada de material no setor de saída.", 
					JOptionPane.WARNING_MESSAGE
				);
			else if(Funcoes.textoVazio(textSetores))
				Funcoes.mensagem
				(
					this, 
					"Os exames "+ (dce != null ? "do tubo " : " desta requisição ") + 
					"já se encontram no setor " + this.textSetorEntSai.getText().trim() + ".",
					JOptionPane.WARNING_MESSAGE
				);
			else
				Funcoes.mensagem
				(
						this, 
						"Os exames "+ (dce != null ? "do tubo " : " desta requisição ") + " não foram localizados para o setores selecionados.", 
						JOptionPane.WARNING_MESSAGE
				);
		}

	}
	
	/**
	 * Adds an exam line to the exam grid unless its code-plus-material key is already there. When
	 * it is added, the exam also joins the row's list ex if that list does not already contain it.
	 * Index 1 holds the material object rather than its abbreviation.
	 */
	private void addLinhaExame(ArrayList<ObjetoExame> ex, ObjetoExame o)
	{
		Object[] objEx = new Object[] 
			{
				o.getCodigo(), 
				o.getMaterial(), 
				o.getDescricao(),
				o.getRecebido(),
				o.getCodigo().concat(o.getMaterial().getCodigo()+""),//Chave de busca: código do exame + código do material
				this.textSetorEntSai.getText(),
				this.comboOperacao.getSelectedIndex()
			};

		if(modeloExame.localizar(4, o.getCodigo().concat(o.getMaterial().getCodigo()+""))	== -1)
		{
			modeloExame.addLine(objEx);
			if(ex != null && !ex.contains(o))
				ex.add(o);
		}
	}
	
	/**
	 * Pesquisa os exames adicionados.
	 * @param exame
	 * @param material
	 * @param exames
	 * @return posição do exame na lista ou -1
	 */
	private int pesquisaExameAdicionado(String exame, int material, ArrayList<ObjetoExame> exames)
	{
		// Linear search by exam code (ignoring case) and material code. It returns the first
		// match's index, or -1.
		int pos = -1;
		for(int i = 0; i < exames.size(); i++)
		{
			ObjetoExame e = exames.get(i);
			if(e.getCodigo().equalsIgnoreCase(exame) &&
					e.getMaterial().getCodigo() == material)
			{
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	//*************************************************
	//* Habilita componentes de acordo com o status.  *
	//*************************************************
	private void habilitarCampos()
	{
		// Status 2 means editing: the inputs, Salvar and Cancelar are enabled, and Novo and Fechar
		// are disabled. Status 1 reverses this.
		textRequisicaoTubo.setEnabled(status == 2);
		buttonBuscaRequisicao.setEnabled(status == 2);
		buttonBuscaSetores.setEnabled(status == 2);
		comboOperacao.setEnabled(status == 2);
		textSituacao.setEnabled(status == 2);
		textSetorEntSai.setEnabled(status == 2);
		buttonBuscaSetor.setEnabled(status == 2);
		buttonNovo.setEnabled(status == 1);
		buttonFechar.setEnabled(status == 1);
		buttonSalvar.setEnabled(status == 2);
		buttonCancelar.setEnabled(status == 2);
	}
	
	/******************************************************
	 * Chama um ação quando o F2 for apertado.			  *
	 ******************************************************/
	@Override
	public void pressioneiF2()
	{
		// F2 opens the search that matches the focused field; with focus elsewhere it does
		// nothing.
		if(textRequisicaoTubo.hasFocus())
			pesquisaRequisicao();
		else if(textSetores.hasFocus())
			pesquisaSetor();
		else if(textSetorEntSai.hasFocus())
			buscaSetor();
	}	
	
	
	
	/******************************************************
	 * Grava o recebimento do material/setor	   	      *
	 ******************************************************/
	private void salvar()
	{
		// The sector filter is stored as a user parameter before the writes run, so it is kept
		// even if saving fails.
		ParametrosUsuarios.setValor("ReceberMaterialSetor.filtro", getAtributos());
		Statement st = Conexao.getStatement();
		try
		{
			for(int i = 0; i < tableRequisicao.getRowCount(); i++)
			{
				ArrayList<ObjetoExame> exames = 
					(ArrayList<ObjetoExame>)this.modeloRequisicao.getValueAt(i, COLUNA_EXAMES);
				
				String requisicao = String.valueOf(this.modeloRequisicao.getValueAt(i, COLUNA_REQUISICAO).toString());
				
				for(ObjetoExame oe : exames)
				{
					// Exams not ticked in Rec are skipped.
					if(!oe.getRecebido())
						continue;

					// Each guide the exam was read under gets its own record.
					ArrayList<String> requisicoes = oe.getMultiguias();
					
					for(String req : requisicoes)
					{
						// The write key joins code, material, sector and operation index with "|",
						// e.g. "GLI|3|5|0". When two grid rows hold the same exam, material,
						// sector and operation under the same guide, only one record is written.
						String chaveGravacao = oe.getCodigo() + "|" + oe.getMaterial().getCodigo() + "|" +
								this.modeloRequisicao.getValueAt(i, COLUNA_SETOR) + "|" +
								this.modeloRequisicao.getValueAt(i, COLUNA_TIPO_OPERACAO);
						// The exam must have been read for this guide in confirma. Every guide in
						// the list has entries in both maps, because confirma creates them for
						// each multiguia.
						if(
							this.mapExameRequisicao.get(req).contains(oe.getCodigo()) && 
							!this.mapExameRequisicaoGravacao.get(req).contains(chaveGravacao))
							{
								// The hidden combo index becomes the stored operation: 0 is
								// written as "E", any other value as "S".
								this.gravaExameRequisicaoSetor(
										Integer.parseInt(this.modeloRequisicao.getValueAt(i, COLUNA_SETOR).toString()), 
										StringUtil.textoDB(oe.getCodigo()), 
										oe.getMaterial().getCodigo(), 
										Integer.parseInt(req), 
										this.modeloRequisicao.getValueAt(i, COLUNA_SITUACAO).toString(), 
										Integer.parseInt(
												modeloRequisicao.getValueAt(i, COLUNA_TIPO_OPERACAO).toString()) == 0 ? 
														"E" : "S",
										this.modeloRequisicao.getValueAt(i, COLUNA_FILIAL).toString());
						
								// Marks the exam as written for this requisição, so another row
								// holding the same exam, material, sector, operation and guide
								// does not write it twice.
								this.mapExameRequisicaoGravacao.get(req).add(chaveGravacao);
							}
					}

				}
			}

			// Conexao.arquivaSQL is called once, after every row is written. Any exception calls
			// Conexao.anulaSQL instead, so one failure drops the whole batch.
			Conexao.arquivaSQL();
		}
		catch(Exception ex)
		{
			try 
			{
				//SQL não deve ser gravado.
				Conexao.anulaSQL();
			} 
			catch (Exception e)
			{
				
			}
			ErrorLogger.mostraMensagem(this, 
					"Não foi possível salvar.\n"+ex.getMessage(), 
					ex.getStackTrace());
			// Clearing the write keys lets a later salvar write every exam again, since none of
			// this attempt's writes are kept.
			for(List<String> gravados : this.mapExameRequisicaoGravacao.values())
				gravados.clear();
			return;
		}
		finally 
		{
			Conexao.fecharStatement(st);
		}
		
		
		// Only a successful save resets the screen; a failure returns early and keeps the grid for
		// another try.
		this.novo();
	}
	

	/**
	 * Grava a entrada/saída do material no setor.
	 * @param setor
	 * @param codigoExame
	 * @param codigoMaterial
	 * @param requisicao
	 * @param situacao
	 * @param operacao
	 * @param filialExame
	 */
	private void gravaExameRequisicaoSetor(Integer setor, 
		String codigoExame,
		int codigoMaterial,
		Integer requisicao,
		String situacao,
		String operacao,
		String filialExame) throws Exception
	{
		// Builds the bean from plain value objects, stamped with the current time and the logged
		// user. The text goes through StringUtil.textoDB before it is stored. The service writes
		// the record and then updates the multiguia situation.
		Date dataHoraCadastro = new Date();
		ExameRequisicaoSetorBean bean = new ExameRequisicaoSetorBean();
		FilialVO filial = new FilialVO();
		ExameVO exame = new ExameVO();
		MaterialColetaVO material = new MaterialColetaVO();
		SetorVO setorEntSai = new SetorVO();
		UsuarioVO usuario = new UsuarioVO();
		filial.setCodigo(Integer.parseInt(filialExame));
		exame.setCodigo(codigoExame);
		material.setCodigo(codigoMaterial);
		setorEntSai.setCodigo(setor);
		usuario.setCodigo(Variaveis.login);
		bean.setFilial(filial);
		bean.setRequisicao(requisicao);
		bean.setExame(exame);
		bean.setMaterial(material);
		bean.setOperacao(operacao);
		bean.setSetor(setorEntSai);
		bean.setSituacaoMaterial(StringUtil.textoDB(situacao));
		bean.setUsuario(usuario);
		bean.setDataHora(dataHoraCadastro);
		
		// The filial code is passed twice, as both string arguments, with 0 as the numeric
		// argument.
		service.gravaAutoCopiaSemCommit(bean, 0, filial.getCodigo().toString(), filial.getCodigo().toString());
		service.atualizaSituacaoMultiguiaRecebimentoMaterialTubo(bean);
	}	
	
	/**
	 * Valida os dados digitados.
	 * @param etiqueta
	 * @return descritor da etiqueta ou null se não estiver cadastrada
	 */
	private DescritorCodigoEtiqueta checaEtiqueta(String etiqueta)
	{
		// Returns the descriptor only when the label decodes and is registered. Each refusal shows
		// its own warning and returns null, so callers only need to check for null.
		DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(etiqueta);
		
		if(dce == null)
			Funcoes.mensagem(this, 
					"A etiqueta \""+etiqueta+"\" não é válida.", 
					JOptionPane.WARNING_MESSAGE);
		else
		{
			if(!contemCadastro(dce))
			{
				Funcoes.mensagem(this, 
						"A etiqueta \""+etiqueta+"\" não está cadastrada.", 
						JOptionPane.WARNING_MESSAGE);
				return null;
			}
		}
		
		return dce;
	}
	
	/**
	 * Verifica se existe um tubo.
	 * @param dce
	 * @return true se o tubo estiver cadastrado
	 */
	private boolean contemCadastro(DescritorCodigoEtiqueta dce)
	{
		// Checks that the tube exists for at least one guide of the requisição with an undeleted
		// exam. It returns false when there is no statement or a query error occurs.
		Statement st = Conexao.getStatement();
		
		if(st != null)
		{
			try
			{
				String[] guias = null;
				// Without grouping, only the label's own requisição is searched.
				if(dce != null)
					guias = new String[] {dce.getRequisicao()};
				boolean agruparMultiguias = 
						evtevex.comum.ParametrosGerais.isAgruparGuiasInterface() ||
						DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, dce == null ? evtevex.comum.Variaveis.filialPadrao : dce.getFilial(), textRequisicaoTubo.getText());
				if(agruparMultiguias)
				{
					// With grouping, every guide of the label's requisição is searched for the
					// same tube number.
					Integer[] is = RecepcaoUtil.verificaMultiGuias(st, dce.getFilial(), dce.getRequisicao(), true);
					guias = new String[is.length];
					int pos = 0;
					for(Integer i : is)
					{
						guias[pos++] = String.valueOf(i);
					}
				}
				
				StringBuilder bui = new StringBuilder("select a.fil_codigo from examerequisicaorecipiente a ");
				bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
				bui.append("where a.fil_codigo = ").append(dce.getFilial());
				bui.append(" and a.req_codigo in (");
				for(int i = 0; i < guias.length; i++)
				{
					if(i > 0)
						bui.append(", ");
					bui.append(numeroSQL(guias[i]));
				}
				
				bui.append(") and a.rec_codigo = ").append(dce.getTubo());
				bui.append(" and c.exr_excluido = false ");
				// Any matching recipient row means the tube is registered.
				return Conexao.executeQuery(st, bui.toString()).first();
				
			}
			catch(Exception e)
			{
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ReceberMaterial");
			}
		}
		return false;
	}
	
	private static String numeroSQL(String texto)
	{
		// Parses and prints the number again, so " 0042 " becomes "42". Text that is not an
		// integer throws NumberFormatException.
		return String.valueOf(Long.parseLong(texto.trim()));
	}
	
	private static String listaNumerosSQL(String texto)
	{
		// Builds an SQL number list from comma-separated text, dropping blank parts. For example,
		// "3, 7,,12" becomes "3, 7, 12"; a non-numeric part throws from numeroSQL.
		StringBuilder bui = new StringBuilder();
		for(String s : texto.split(","))
		{
			if(s.trim().isEmpty())
				continue;
			if(bui.length() > 0)
				bui.append(", ");
			bui.append(numeroSQL(s));
		}
		return bui.toString();
	}
}
