/*
 * Swing form in which tubes are picked out of a soroteca and recorded as removed, either every
 * tube of one SolicitarSorotecaBean request or loose tubes looked up by label. A request typed or
 * searched goes through carregarDados, which splits its tubes between the main table and the
 * removed-tubes table by discard date; a typed label goes through carregaTubos and
 * preencheDadosTubos, which append rows to the main table. Selecting a row shows that tube and its
 * siblings in the SorotecaBasica panel, and the space key toggles the tube's marked flag. salvar
 * writes every marked tube and stamps the request. solicitacaoBean, tuboAvulsoAdicionado and the
 * form status are read by controlaCampos, which lets a session hold either one request or loose
 * tubes, never both.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.soroteca.jtabuleiro.JTabuleiro;
import evtevex.laboratorio.triagem.soroteca.util.Tubo;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.model.bean.triagem.SolicitarSorotecaBean;
import evtevex.model.bean.triagem.SolicitarSorotecaTuboBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.triagem.SolicitarSorotecaVO;
import evtevex.service.triagem.SolicitarSorotecaService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Edit and delete are hidden in the constructor, and the save button is relabelled as the removal
 * action, so salvar is the only write path.
 */
@SuppressWarnings("serial")
public class RetiradaTubo extends FrmCadPadrao{
	/**
	 * Main table. Its model keeps the Tubo object in a third column that is removed from the view.
	 */
	private JTable tableEtiquetas = null;
	/**
	 * Model index of the hidden column that holds the Tubo object. The two tables, the key
	 * handlers and salvar all read it at this index.
	 */
	private static final int 				COLUNA_OBJETO = 2;
	private ModeloGridTable 				modelEtiquetas = null;
	private JScrollPane 					scrollEtiquetas = null;

	/**
	 * Lists the tubes of a loaded request that already carry a discard date. carregarDados fills
	 * it, and only limpar empties it.
	 */
	private JTable tableEtiquetasRemovidas = null;
	private ModeloGridTable 				modelEtiquetasRemovidas = null;
	private JScrollPane 					scrollEtiquetasRemovidas = null;
	
	private final JLabel labelSolicitacao = new JLabel();
	private final JLabel labelData = new JLabel();
	private final JLabel labelVlrData = new JLabel();
	private final JLabel labelUsuario = new JLabel();
	private final JLabel labelVlrUsuario = new JLabel();
	private final JLabel labelSetor = new JLabel();
	private final JLabel labelVlrSetor = new JLabel();
	private final JLabel labelDescSetor = new JLabel();
	private final JLabel labelEtiqueta = new JLabel();
	private final TTextField textSolicitacao = new TTextField(10, TTextField.INTEIRO);
	private final TTextField textEtiqueta = new TTextField(12, TTextField.INTEIRO);
	private final JButton buttonSolicitacao = new JButton();
	private final JButton buttonOk = new JButton("OK");
	/**
	 * Draws the selected tube inside its rack. The selection listener and the space-key handler
	 * both pass it the current tube plus the whole list of the main table's tubes.
	 */
	private final SorotecaBasica panelSoroteca = new SorotecaBasica();
	private JSplitPane splitSoroteca = null;
	private final JPanel panelLegenda = new JPanel();
	private final JPanel panelEtiquetaAvulsa = new JPanel(new GridBagLayout());
	private final JPanel panelEtiquetas = new JPanel(new GridBagLayout());
	private final JPanel panelEtiquetasOK = new JPanel(new BorderLayout());
	private final JPanel panelEtiquetasRemovidas = new JPanel(new BorderLayout());
	/**
	 * Request currently loaded, or null when none is. When it is non-null, controlaCampos disables
	 * the label field and the request lookup, and salvar stamps and writes this bean.
	 */
	SolicitarSorotecaBean solicitacaoBean = null;
	/**
	 * Set once preencheDadosTubos has added at least one loose tube. While it is true the request
	 * lookup stays disabled. limparCampos resets it.
	 */
	boolean tuboAvulsoAdicionado = false;

	public static long getModuloAcesso(){
		// The value is parsed from a fixed string on every call. The leading zero is lost in the
		// resulting long.
		return Long.parseLong("0300900600");
	}
	
	/**
	 * Builds the whole layout and wires the listeners. It ends with controlaCampos, so the inputs
	 * stay disabled until the status becomes 2 or 3, as novo sets it.
	 */
	public RetiradaTubo(){
        setLabelFormulario("Retirada de Tubos");
		setLabelDescricao("Retirada de tubos solicitados e avulsos");
        setIcone(ImagemUtils.carregaImagemEvtevex("triagem/retirada_tubos.jpg"));
        
        // Gives the four read-only value labels an empty titled border, so they look like boxed
        // fields.
        ScreenUtil.setBorda(new JLabel[] { labelVlrData, labelVlrUsuario, labelVlrSetor, labelDescSetor }, new TitledBorder(""));
        Dimension d;
        
        d = new Dimension(130, 20);
        labelVlrData.setPreferredSize(d);        
        labelVlrData.setMinimumSize(d);
        
        d = new Dimension(20, 20);
        labelDescSetor.setPreferredSize(d);        
        labelDescSetor.setMinimumSize(d);
        
        d = new Dimension(100, 20);
        labelVlrUsuario.setPreferredSize(d);        
        labelVlrUsuario.setMinimumSize(d);
        
        d = new Dimension(40, 20);
        labelVlrSetor.setPreferredSize(d);        
        labelVlrSetor.setMinimumSize(d);
        
        // The form only removes tubes, so editing and deleting are hidden, and the save button
        // becomes "Retirar" with mnemonic R.
        botaoEditar.setVisible(false);
        botaoExcluir.setVisible(false);
        botaoSalvar.setText("Retirar");
        botaoSalvar.setMnemonic('R');
        
        painelCentral.setLayout(new GridBagLayout());
        labelSolicitacao.setText("Solicitação:");
        labelSolicitacao.setDisplayedMnemonic('R');
        labelSolicitacao.setLabelFor(textSolicitacao);
        
        labelEtiqueta.setText("Etiqueta:");
        // Unlike labelSolicitacao, no setLabelFor is called here, so the displayed mnemonic E
        // moves focus to no field.
        labelEtiqueta.setDisplayedMnemonic('E');
        
        d = new Dimension(20, 20);
        buttonSolicitacao.setFocusable(false);
        buttonSolicitacao.setMinimumSize(d);
        buttonSolicitacao.setPreferredSize(d);
        Funcoes.imagemPesquisa(buttonSolicitacao);
        // Opens the request search dialog. When a request is chosen, it is fetched again by code
        // for Variaveis.filialPadrao and loaded into the form. The delivery and cancellation
        // checks are made only in the focus-lost handler below, not on this path.
        buttonSolicitacao.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				SolicitarSorotecaVO vo = (SolicitarSorotecaVO) 
				new SolicitarSorotecaService().pesquisaVO(Laboratorio.getInstancia(), new SolicitarSorotecaVO(), "Solicitação de Tubos", false);
				// A null result means the search was closed without a choice. The typed text is
				// then selected so it can be overwritten.
				if (vo != null){
					SolicitarSorotecaBean bean = null;
					try{
						bean = (SolicitarSorotecaBean)new SolicitarSorotecaService().get(Variaveis.filialPadrao, vo.getCodigo().toString());
						if (bean != null){
							textSolicitacao.setText(bean.getCodigo().toString());
							carregarDados(bean);
							controlaCampos();
							// Selects the first row so that the selection listener shows that tube
							// in the soroteca panel, then moves focus to the table for the
							// space-key marking.
							tableEtiquetas.getSelectionModel().setSelectionInterval(0, 0);
							ScreenUtil.requisitarFoco(tableEtiquetas);
						}else{
							Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível encontrar a Solicitação de Tubos.", 
									Funcoes.MENSAGEM_AVISO);
							textSolicitacao.clear();
							ScreenUtil.requisitarFoco(textSolicitacao);
						}
					}catch(Exception e1){
						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
								"Não foi possível encontrar a Solicitação de Tubos.\n" + e1.getMessage(), e1.getStackTrace());
						textSolicitacao.clear();
						ScreenUtil.requisitarFoco(textSolicitacao);
					}
				}else{
					textSolicitacao.selectAll();
					ScreenUtil.requisitarFoco(textSolicitacao);
				}
			}
        });
        
        textSolicitacao.setMinimumSize(d = new Dimension(80, 20));
        textSolicitacao.setPreferredSize(d);
        // F2 in the request field opens the same search as the button.
        textSolicitacao.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent evt){
				if(evt.getKeyCode() == KeyEvent.VK_F2){
					buttonSolicitacao.doClick();
				}
			}
		});
        // Leaving the request field with text loads that request. Before loading, it checks that
        // the request has neither a delivery time nor a cancellation time. Leaving the field empty
        // clears the whole form through limparCampos.
        textSolicitacao.addFocusListener(new FocusAdapter(){
        	/*
        	 * (non-Javadoc)
        	 * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
        	 */
        	public void focusLost(FocusEvent e){
        		if (!Funcoes.textoVazio(textSolicitacao.getText())){
        			SolicitarSorotecaBean bean = null;
        			try{
        				bean = (SolicitarSorotecaBean)new SolicitarSorotecaService().get(Variaveis.filialPadrao, textSolicitacao.getText());
        				if (bean != null){
        					// A request with a delivery time has already been handed out. It is
        					// refused, and its code stays selected in the field.
        					if (bean.getDataHoraEntrega() == null){
        						// A cancelled request is refused, and the field is cleared.
        						if (bean.getDataHoraCancelamento() == null){
	        						carregarDados(bean);
	    							controlaCampos();
	    							tableEtiquetas.getSelectionModel().setSelectionInterval(0, 0);
	    							ScreenUtil.requisitarFoco(tableEtiquetas);
        						}else{
        							Funcoes.mensagem(Laboratorio.getInstancia(), "A solicitação de tubos foi cancelada.", Funcoes.MENSAGEM_AVISO);
        							textSolicitacao.clear();
        							ScreenUtil.requisitarFoco(textSolicitacao);
        						}
        					}else{
        						Funcoes.mensagem(Laboratorio.getInstancia(), "Os tubos da solicitação já foram retirados.", 
        								Funcoes.MENSAGEM_AVISO);
        						textSolicitacao.selectAll();
        						ScreenUtil.requisitarFoco(textSolicitacao);
        					}
        				}else{
        					Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível encontrar a Solicitação de Tubos.", 
        							Funcoes.MENSAGEM_AVISO);
        					textSolicitacao.clear();
        					ScreenUtil.requisitarFoco(textSolicitacao);
        				}
        			}catch(Exception e1){
        				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
        						"Não foi possível encontrar a Solicitação de Tubos.\n" + e1.getMessage(), e1.getStackTrace());
        				textSolicitacao.selectAll();
						ScreenUtil.requisitarFoco(textSolicitacao);
        			}
        		}else{
        			limparCampos();
        		}
        	}
        });
        
        // Three model columns: label, patient name, and the Tubo object. Cells cannot be edited,
        // and the view shows only the first two.
        modelEtiquetas = new ModeloGridTable(new String[] {
			"Etiqueta",
			"Paciente",
			"Objeto",
		}){
			/*
			 * (non-Javadoc)
			 * @see evtevex.util.ModeloGridTable#isCellEditable(int, int)
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) {
		        return false;
		    }
			
			public Class<?> getColumnClass(int columnIndex) {
				// Index 2 reports Tubo.class to match the object kept in COLUNA_OBJETO. Any index
				// above 2 would fall outside this array.
				Object[] classes = { String.class, String.class, Tubo.class};
		        return (Class<?>)classes[columnIndex];
		    }
			
			// A structure change rebuilds the view columns from the model, so the "Objeto" column
			// reappears. It is removed again here. JTable.getColumn throws
			// IllegalArgumentException when the column is already gone, and that case is ignored.
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					// The table field is still null while the model is built in the constructor,
					// so this guard skips the removal at that point.
					if(tableEtiquetas != null)
						tableEtiquetas.removeColumn(
								tableEtiquetas.getColumn("Objeto"));
				} catch (IllegalArgumentException e) {
				}
			}
			
			/*
			 * (non-Javadoc)
			 * @see evtevex.util.ModeloGridTable#mouseClicked(java.awt.event.MouseEvent)
			 */
			public void mouseClicked(MouseEvent e) {
				// The header click is handled by the superclass, which this model is registered
				// with as a header mouse listener. Afterwards the "Objeto" column is dropped from
				// the view again in case the click restored it.
				super.mouseClicked(e);
				try {
					tableEtiquetas.removeColumn(
							tableEtiquetas.getColumn("Objeto"));
				} catch (IllegalArgumentException e1) {
				}
			}
		};
		// Same three-column layout and hidden-column handling as modelEtiquetas, applied to the
		// removed-tubes table.
		modelEtiquetasRemovidas = new ModeloGridTable(new String[] {
			"Etiqueta",
			"Paciente",
			"Objeto",
		}){
			/*
			 * (non-Javadoc)
			 * @see evtevex.util.ModeloGridTable#isCellEditable(int, int)
			 */
			public boolean isCellEditable(int rowIndex, int columnIndex) {
		        return false;
		    }
			
			public Class<?> getColumnClass(int columnIndex) {
				Object[] classes = { String.class, String.class, Tubo.class};
		        return (Class<?>)classes[columnIndex];
		    }
			
			public void fireTableStructureChanged() {
				super.fireTableStructureChanged();
				try {
					if(tableEtiquetasRemovidas != null){
						tableEtiquetasRemovidas.removeColumn(
								tableEtiquetasRemovidas.getColumn("Objeto"));
					}
				} catch (IllegalArgumentException e) {
				}
			}
			
			/*
			 * (non-Javadoc)
			 * @see evtevex.util.ModeloGridTable#mouseClicked(java.awt.event.MouseEvent)
			 */
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				try {
					tableEtiquetasRemovidas.removeColumn(
							tableEtiquetasRemovidas.getColumn("Objeto"));
				} catch (IllegalArgumentException e1) {
				}
			}
		};
        tableEtiquetas = new JTable(modelEtiquetas);
        tableEtiquetas.setToolTipText("Pressione ESPAÇO para marcar o tubo");
        tableEtiquetas.setFocusable(true);
        // Once the selection settles, the tubes of every row are collected in row order and handed
        // to the soroteca panel together with the selected tube. The panel can then show the
        // selected tube among all the others.
        tableEtiquetas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag or keyboard move are skipped, so the panel is
				// refreshed only once per final selection.
				if(!e.getValueIsAdjusting()){
					if(tableEtiquetas.getSelectedRow() >= 0){
						ArrayList<Tubo> listaTubos = new ArrayList<Tubo>();
						for(int i = 0; i < modelEtiquetas.getRowCount(); i++){
							listaTubos.add((Tubo)modelEtiquetas.getValueAt(i, COLUNA_OBJETO));
						}
						
						// Guards against an empty model, such as right after a clear, where
						// getValueAt would fail for the selected row.
						if(modelEtiquetas.getRowCount() > 0)
							panelSoroteca.setTubo(
									(Tubo)modelEtiquetas.getValueAt(
											tableEtiquetas.getSelectedRow(), COLUNA_OBJETO), listaTubos);
					}
				}
			}
        });
        // Space toggles the marked flag of the selected tube only. salvar later removes exactly
        // the tubes whose flag is set. The panel is then refreshed with the updated list so the
        // tube's colour changes.
        tableEtiquetas.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					if(tableEtiquetas.getSelectedRow() >= 0){
						ArrayList<Tubo> listaTubos = new ArrayList<Tubo>();
						for(int i = 0; i < modelEtiquetas.getRowCount(); i++){
							Tubo tubo = (Tubo)modelEtiquetas.getValueAt(i, COLUNA_OBJETO);
							if(i == tableEtiquetas.getSelectedRow()){
								// The toggle changes the Tubo object held in the model, so the
								// mark survives reselection and is read by salvar from the same
								// object.
								tubo.setMarcado(!tubo.isMarcado());
							}
							listaTubos.add(tubo);
						}
						
						panelSoroteca.setTubo(
								(Tubo)modelEtiquetas.getValueAt(
										tableEtiquetas.getSelectedRow(), COLUNA_OBJETO), listaTubos);
					}
				}
			}
        });
        
        tableEtiquetasRemovidas = new JTable(modelEtiquetasRemovidas);
        tableEtiquetasRemovidas.setFocusable(true);
        
        modelEtiquetas.setColumnSize(new int[] {
			120, 0, 0,
		}, tableEtiquetas);
        // The model is also the header's mouse listener, which is how its mouseClicked override
        // receives header clicks.
        tableEtiquetas.getTableHeader().addMouseListener(modelEtiquetas);
        // Hides the Tubo column from the view. The object stays in the model at COLUNA_OBJETO.
        tableEtiquetas.removeColumn(tableEtiquetas.getColumn("Objeto"));
        scrollEtiquetas = new JScrollPane(tableEtiquetas);
        scrollEtiquetas.setMinimumSize(new Dimension(230, 20));
        scrollEtiquetas.setPreferredSize(new Dimension(230, 20));
        panelEtiquetasOK.add(scrollEtiquetas, BorderLayout.CENTER);
        panelEtiquetasOK.setBorder(BorderFactory.createTitledBorder("Etiquetas"));
        
        modelEtiquetasRemovidas.setColumnSize(new int[] {
			120, 0, 0,
		}, tableEtiquetasRemovidas);
        tableEtiquetasRemovidas.getTableHeader().addMouseListener(modelEtiquetasRemovidas);
        tableEtiquetasRemovidas.removeColumn(tableEtiquetasRemovidas.getColumn("Objeto"));
        scrollEtiquetasRemovidas = new JScrollPane(tableEtiquetasRemovidas);
        scrollEtiquetasRemovidas.setMinimumSize(new Dimension(230, 20));
        scrollEtiquetasRemovidas.setPreferredSize(new Dimension(230, 20));
        panelEtiquetasRemovidas.add(scrollEtiquetasRemovidas, BorderLayout.CENTER);
        panelEtiquetasRemovidas.setBorder(BorderFactory.createTitledBorder("Etiquetas removidas"));
        
        textEtiqueta.setMinimumSize(d = new Dimension(130, 20));
        textEtiqueta.setPreferredSize(d);
        buttonOk.setMargin(new java.awt.Insets(1, 1, 1, 1));
        buttonOk.setMinimumSize(d = new Dimension(30, 20));
        buttonOk.setPreferredSize(d = new Dimension(30, 20));
        buttonOk.setMnemonic('i');
        // Looks up the typed label and, when rows exist and the table accepts input, selects the
        // first row so the soroteca panel shows it. The splash message covers the lookup. An empty
        // label skips the lookup and only reselects.
        buttonOk.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e) {
        		SplashMensagem msg = new SplashMensagem();
        		msg.mostrar("Aguarde, buscando tubos...");
        		if (!Funcoes.textoVazio(textEtiqueta)){
        			carregaTubos(textEtiqueta.getText());
        		}
        		if (modelEtiquetas.getRowCount() > 0){
        			if (tableEtiquetas.isEnabled() && tableEtiquetas.isFocusable()){
        				tableEtiquetas.getSelectionModel().setSelectionInterval(0, 0);
        			}
        		}
        		msg.apagar();
        	}
        });
        panelEtiquetaAvulsa.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, 
        				UIManager.getColor("ComboBox.selectionBackground")), 
        						BorderFactory.createEmptyBorder(0, 0, 2, 0)));
        
        // Row of the loose-label panel: caption, field, and OK button at their natural size,
        // followed by an empty label with weightx 1 that takes the remaining width and keeps them
        // on the left.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1,0,0,1);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.weighty = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        panelEtiquetaAvulsa.add(labelEtiqueta, c);
        c.gridx++;
        panelEtiquetaAvulsa.add(textEtiqueta, c);
        c.gridx++;
        panelEtiquetaAvulsa.add(buttonOk, c);
        c.weightx=1;
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelEtiquetaAvulsa.add(new JLabel(), c);
        
        c = new GridBagConstraints();
        c.insets = new Insets(1,0,0,1);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;        
        panelEtiquetas.add(panelEtiquetasOK, c);
        c.gridy++;
        c.weightx = 1;
        // The removed-tubes list gets weighty 0.7 against 1 for the main list, so extra height is
        // shared in that proportion.
        c.weighty = 0.7;
        panelEtiquetas.add(panelEtiquetasRemovidas, c);
        
        splitSoroteca = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelEtiquetas, panelSoroteca);
        
        // painelCentral grid: row 0 holds the loose-label panel over 8 columns. Row 1 holds the
        // request field and its search button. Row 2 holds user, date and sector values. Row 3
        // holds the split pane, which takes all extra height. Row 4 holds the legend.
        c = new GridBagConstraints();
        c.insets = new Insets(1,0,0,1);
        c.weightx = 1;
        c.weighty = 0;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 8;
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(panelEtiquetaAvulsa, c);
        
        c.gridy++;
        c.gridwidth=1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        painelCentral.add(labelSolicitacao, c);
        c.insets = new Insets(5,0,0,0);
        c.gridx++;
        painelCentral.add(textSolicitacao, c);
        c.gridx++;
        painelCentral.add(buttonSolicitacao, c);
        
        c.gridy++;
        c.gridx=0;
        labelUsuario.setText("Usuário:");
        c.insets = new Insets(1,0,0,0);
        painelCentral.add(labelUsuario, c);
        c.gridx++;
        c.gridwidth=2;
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(labelVlrUsuario, c);
        // The user value spans two columns, so the next item starts two columns further on.
        c.gridx=c.gridx+2;
        c.gridwidth=1;
        c.insets = new Insets(1,20,0,1);
        labelData.setText("Data:");
        painelCentral.add(labelData, c);
        c.gridx++;
        c.insets = new Insets(1,0,0,0);
        painelCentral.add(labelVlrData, c);
        c.gridx++;
        c.insets = new Insets(1,20,0,1);
        labelSetor.setText("Setor:");
        painelCentral.add(labelSetor, c);
        c.gridx++;
        c.insets = new Insets(1,0,0,0);
        painelCentral.add(labelVlrSetor, c);
        c.gridx++;
        painelCentral.add(labelDescSetor, c);
        
        c.gridy++;
        c.gridx=0;
        c.gridwidth=8;
        c.fill = GridBagConstraints.BOTH;
        c.weightx=1;
        c.weighty=1;
        c.insets = new Insets(10,0,0,0);
        splitSoroteca.setBorder(BorderFactory.createTitledBorder(""));
        painelCentral.add(splitSoroteca, c);
        
        c.gridy++;
        c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		montaPanelLegenda(panelLegenda);
		painelCentral.add(panelLegenda, c);
		
		// Sorts the main table by label once at start-up.
		modelEtiquetas.ordenarColunaSemTrocarSentido(modelEtiquetas.findColumn("Etiqueta"));
        
        definirTeclaAtalho();
        controlaCampos();
    }
	
	/**
	 * Define as teclas de atalho
	 */
	private void definirTeclaAtalho(){
    	// Define uma tecla de atalho
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true), 
				"INFOREQUISICAO", new AbstractAction() {
			/*
			 * (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				// The current glass pane is kept so that it can be put back once the dialog
				// returns.
				GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) 
					Laboratorio.getInstancia().getRootPane().getGlassPane();
				InfoRequisicao infReq = new InfoRequisicao(Laboratorio.getInstancia(),
	        			glassPaneMensagem);
	            Tubo tuboSelecionado = null;
	            if (tableEtiquetas.hasFocus() && tableEtiquetas.getRowCount() > 0 && tableEtiquetas.getSelectedRow() > -1) {
	            	tuboSelecionado = (Tubo)modelEtiquetas.getValueAt(tableEtiquetas.getSelectedRow(), COLUNA_OBJETO);
	            }else if (tableEtiquetasRemovidas.hasFocus() && tableEtiquetasRemovidas.getRowCount() > 0 && 
	            		tableEtiquetasRemovidas.getSelectedRow() > -1){
	            	tuboSelecionado = (Tubo)modelEtiquetasRemovidas.getValueAt(tableEtiquetasRemovidas.getSelectedRow(), COLUNA_OBJETO);
	            }
	            if (null != tuboSelecionado) {
	                // The requisition code is converted to text and then parsed back to int for
	                // setRequisicao, so it must fit in an int.
	                String filial = tuboSelecionado.getFilial().getCodigo().toString();
	                String codigo = tuboSelecionado.getCodigoRequisicaoEtiqueta().toString();
	                infReq.setRequisicao(filial, Integer.parseInt(codigo));
	            }
	            infReq.setVisible(true);
	            // Puts back the glass pane that was read before the dialog was shown.
	            Laboratorio.getInstancia().getRootPane().setGlassPane(glassPaneMensagem);
			}
		});
		
	}
	
	/**
	 * Método responsável por carregar o tubo para adicioná-lo à tabela
	 * e também localizar o mesmo na soroteca.
	 * 
	 * @param etiqueta
	 */
	public void carregaTubos(String etiqueta){
		List<Tubo> tubos = null;
		try{
			tubos = TuboDao.carregaTubosConsulta(etiqueta, true, false);
			if (tubos == null || tubos.size() == 0){
				tubos = TuboDao.carregaTubosConsulta(etiqueta, true, true);
			}
		}catch(Exception e){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar dados dos tubos.\n"+
					e.getMessage(),
					e.getStackTrace());
		}
		// Any tubes found are handed to preencheDadosTubos. Otherwise focus returns to the label
		// field for another try.
		if (tubos != null && tubos.size() != 0){
			preencheDadosTubos(tubos);
		}else{
			Funcoes.mensagem(this, "Nenhum tubo encontrado na soroteca.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textEtiqueta);
		}
	}
	
	/**
	 * Método responsável por adicionar as etiquetas dos tubos à tabela
	 * 
	 * @param tubos
	 */
	private void preencheDadosTubos(List<Tubo> tubos){
		if (tubos == null)
			return;
		
		int qtdeAdicionada = 0;
		for (int i = 0; i < tubos.size(); i++){
			Tubo tubo = tubos.get(i);
			// Tubes with a discard time or a discard user are skipped and do not count towards
			// qtdeAdicionada.
			if (tubo.getDataHoraDescarte() == null && tubo.getUsuarioDescarte() == null){
				boolean jaAdicionado = false;
				// The duplicate scan runs only for index 0, and only when that tube passed the
				// discard test above.
				if (i == 0){
					for (int j = 0; j < modelEtiquetas.getRowCount(); j++){
						if (modelEtiquetas.getValueAt(j, 0).toString().equalsIgnoreCase(tubo.getEtiqueta())){
							jaAdicionado = true;
							break;
						}
					}
				}
				if (!jaAdicionado){
					modelEtiquetas.addLine(new Object[] { tubo.getEtiqueta(), tubo.getPaciente().getNome(), tubo });
					qtdeAdicionada++;
				}else{
					break;
				}
			}
		}
		
		// When nothing was added, the message shows the discard time and user of the last tube in
		// the list that has a discard time. If no tube has one, the label is reported as already
		// added.
		if (qtdeAdicionada == 0){
			Tubo aux = null;
			for (int i = 0; i < tubos.size(); i++){
				if (tubos.get(i).getDataHoraDescarte() != null){
					aux = tubos.get(i);
				}
			}
			if (aux != null){
				Funcoes.mensagem(null, "O tubo foi removido da soroteca em \"" + 
						Funcoes.formataData("dd/MM/yyyy HH:mm", aux.getDataHoraDescarte()) + 
						"\" pelo usuário \"" + aux.getUsuarioDescarte().getCodigo() + "\".", Funcoes.MENSAGEM_INFORMACAO);
			}else{
				Funcoes.mensagem(null, "A etiqueta já foi adicionada.", Funcoes.MENSAGEM_INFORMACAO);
			}
			textEtiqueta.selectAll();
		}else{
			// At least one loose tube is now present, so controlaCampos locks the request lookup
			// for the rest of this session.
			tuboAvulsoAdicionado = true;
			controlaCampos();
			textEtiqueta.clear();
		}
		ScreenUtil.requisitarFoco(textEtiqueta);
	}
	
	/**
	 * Método responsável por carregar todos os tubos de uma solicitação de tubos.
	 * Preencher os dados da solicitação à tela.
	 * 
	 * @param solicitacao
	 */
	@SuppressWarnings("unchecked")
	private void carregarDados(SolicitarSorotecaBean solicitacao){
		limpar();
		solicitacaoBean = solicitacao;
		if (solicitacaoBean != null){
			labelVlrData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", solicitacaoBean.getDataHora()));
			labelVlrUsuario.setText(solicitacaoBean.getUsuario().getCodigo());
			labelVlrSetor.setText(solicitacaoBean.getSetor().getCodigo().toString());
			labelDescSetor.setText(solicitacaoBean.getSetor().getDescricao());
			
			ArrayList<SolicitarSorotecaTuboBean> tubos = solicitacaoBean.getTubos();
			if (tubos != null){
				Map<String, SolicitarSorotecaTuboBean> mapaSolicitacoes = new HashMap<String, SolicitarSorotecaTuboBean>();
				for (int i = 0; i < tubos.size(); i++){
					SolicitarSorotecaTuboBean aux = tubos.get(i);
					// The key joins filial, requisition, child recipient and soroteca code with no
					// separator. Entries that produce the same text keep only the last one put in
					// the map.
					String id = aux.getFilial().getCodigo().toString() + "" + 
					aux.getRequisicao().toString() + "" + aux.getRecipienteFilho().toString() + "" + aux.getCodigoSoroteca().toString();  
					mapaSolicitacoes.put(id, aux);
				}
				// HashMap values come back in no defined order, so rows are appended in map order
				// rather than in the request's order.
				ArrayList<SolicitarSorotecaTuboBean> listaSolicitacoes = 
					new ArrayList<SolicitarSorotecaTuboBean>(mapaSolicitacoes.values());
				for (int i = 0; i < listaSolicitacoes.size(); i++){
					SolicitarSorotecaTuboBean aux = listaSolicitacoes.get(i);
					ArrayList<Tubo> listaTubos = null;
					try{
						listaTubos = TuboDao.carregaTubosConsulta(aux.getFilial().getCodigo().intValue(), 
								aux.getFilialTubo().getCodigo().intValue(), aux.getRequisicao().intValue(), 
								aux.getRecipienteFilho().intValue(), 
								aux.getCodigoSoroteca(), aux.getEstante().getCodigo(), true, true, true);
						if (listaTubos != null){
							for(int j = 0; j < listaTubos.size(); j++){
								Tubo tubo = listaTubos.get(j);
								// Tubes without a discard time go to the main table, where they
								// can be marked. Those with one are listed as already removed.
								if (tubo.getDataHoraDescarte() == null){
									modelEtiquetas.addLine(new Object[] { tubo.getEtiqueta(), tubo.getPaciente().getNome(), tubo });
								}else{
									modelEtiquetasRemovidas.addLine(new Object[] { tubo.getEtiqueta(), tubo.getPaciente().getNome(), tubo });
								}
							}
						}
					}catch(Exception e){
						Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível carregar dados dos tubos. "
								+ "Requisição: " + aux.getRequisicao() + ".", Funcoes.MENSAGEM_AVISO);
					}
				}
			}
		}
	}
	
	/**
	 * Lays out a legend with two colour swatches taken from JTabuleiro: the filled colour for a
	 * tube not removed and the marked colour for a removed tube. A trailing filler with weightx 1
	 * keeps them on the left. gridx is incremented before the first add, so column 0 stays empty.
	 */
	public static void montaPanelLegenda(JPanel pnlLegenda){
		if(pnlLegenda == null){
			pnlLegenda = new JPanel(new GridBagLayout());
		}else{
			// A panel with another layout manager is switched to GridBagLayout so that the
			// constraints below apply.
			if(!(pnlLegenda.getLayout() instanceof GridBagLayout))
				pnlLegenda.setLayout(new GridBagLayout());
		}
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;  
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,1,1);
		c.weightx = 0;
		c.weighty = 0;
		
		JPanel pnlCorLegenda = new JPanel();
		
		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(JTabuleiro.COR_PREENCHIDA);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		c.gridx++;
		pnlLegenda.add(pnlCorLegenda, c);
		JLabel lblLegenda = new JLabel("Tubo não retirado");
		Font font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		c.gridx++;
		pnlLegenda.add(new JLabel("  "), c);

		pnlCorLegenda = new JPanel();
		pnlCorLegenda.setPreferredSize(new Dimension(10,10));
		pnlCorLegenda.setBackground(JTabuleiro.COR_MARCADO);
		pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		c.gridx++;
		pnlLegenda.add(pnlCorLegenda, c);
		lblLegenda = new JLabel("Tubo retirado");
		font = new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10);
		lblLegenda.setFont(font);
		c.gridx++;
		pnlLegenda.add(lblLegenda, c);
		c.gridx++;
		c.weightx=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		pnlLegenda.add(new JLabel(""), c);
	}
	
	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#novo()
	 */
	@Override
	public void novo() {
		// Starts a new session: clears all state, sets status 2 so controlaCampos enables the
		// inputs, and puts focus on the label field.
		limparCampos();
		setStatus(2);
		controlaCampos();
		textEtiqueta.grabFocus();
	}
	
	/**
	 * Obtém o SolicitarSorotecaBean com dados preenchidos pelo usuário.
	 * 
	 * @return
	 */
	private SolicitarSorotecaBean getBeanPreenchido(){
		if (solicitacaoBean != null){
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			solicitacaoBean.setUsuarioEntrega(usuario);
			solicitacaoBean.setDataHoraEntrega(new Date());
			return solicitacaoBean;
		}else{
			return null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#salvar()
	 */
	@Override
	public void salvar() {
		// validaCampos always returns true, so this guard never stops the save.
		if(!validaCampos())
			return;

		SolicitarSorotecaService service = new SolicitarSorotecaService();
		SolicitarSorotecaBean bean = getBeanPreenchido();
		try {
			int qtdeRemovida = 0;
			for (int i = 0; i < modelEtiquetas.getRowCount(); i++){
				Tubo tubo = (Tubo)modelEtiquetas.getValueAt(i, COLUNA_OBJETO);
				if (tubo.isMarcado()){
					tubo.removido = true;
					TuboDao.gravarTubo(tubo, tubo.getEstante());
					qtdeRemovida++;
				}
			}
			// With no marked tube, nothing is written, the warning is shown, and the form keeps
			// its rows so tubes can still be marked.
			if (qtdeRemovida > 0){
				if (bean != null)
					service.gravaAutoCopiaSemCommit(bean, 1, Variaveis.filialPadrao, null);
				Conexao.arquivaSQL();
				Funcoes.mensagem(null, "Tubos removidos da soroteca com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
				limparCampos();
				setStatus(1);
				controlaCampos();
			}else{
				Funcoes.mensagem(null, "Nenhum tubo removido.", Funcoes.MENSAGEM_AVISO);
			}
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (SQLException e1) {}
			
			ErrorLogger.mostraMensagem(this,
					"Não foi possível retirar tudos da solicitação.\n" +
					e.getMessage(),
					e.getStackTrace());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#cancelar()
	 */
	@Override
	public void cancelar() {
		int resposta = Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA);
		// YES_OPTION is the confirm answer; any other answer keeps the form as it is.
		if (resposta == JOptionPane.YES_OPTION){
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#excluir()
	 */
	@Override
	@Deprecated
	public void excluir() {
		
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#editar()
	 */
	@Override
	@Deprecated
	public void editar() {
		
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#fechar()
	 */
	@Override
	public void fechar() {
		// Starts at 0, which equals JOptionPane.YES_OPTION, so the test below closes the form when
		// no question was asked.
		int resposta = 0;
		// In status 1 the form closes without asking. In any other status it closes only when the
		// answer is YES_OPTION.
		if(getStatus() != 1){
			resposta = Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
		}
		if(resposta == JOptionPane.YES_OPTION){
			setVisible(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#validaCampos()
	 */
	@Override
	public boolean validaCampos() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FrmCadPadrao#getRetornoParaPesquisa()
	 */
	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}
	
	/**
	 * Controla os campos de acordo com o status da tela
	 */
	private void controlaCampos(){
		boolean enabled = (getStatus() == 3) || (getStatus() == 2);
		textEtiqueta.setEnabled(enabled && solicitacaoBean == null);
		buttonOk.setEnabled(enabled && solicitacaoBean == null);
		buttonSolicitacao.setEnabled(enabled && solicitacaoBean == null && !tuboAvulsoAdicionado);
		textSolicitacao.setEnabled(enabled && solicitacaoBean == null && !tuboAvulsoAdicionado);
		tableEtiquetas.setEnabled(enabled);
		panelSoroteca.setEnabled(enabled);
	}
	
	/**
	 * Limpar os campos da tela.
	 */
	private void limparCampos(){
		textEtiqueta.clear();
		textSolicitacao.clear();
		labelVlrUsuario.setText("");
		labelVlrData.setText("");
		labelVlrSetor.setText("");
		labelDescSetor.setText("");
		modelEtiquetas.clear();
		panelSoroteca.limpar();
		
		solicitacaoBean = null;
		tuboAvulsoAdicionado = false;
	}
	
	/**
	 * Limpar os campos da tela.
	 */
	private void limpar(){
		labelVlrUsuario.setText("");
		labelVlrData.setText("");
		labelVlrSetor.setText("");
		labelDescSetor.setText("");
		modelEtiquetas.clear();
		modelEtiquetasRemovidas.clear();
		panelSoroteca.limpar();
	}
	
	/*
	 * (non-Javadoc)
	 * @see evtevex.comum.padroes.FormPadrao#getCampoRetornoParaPesquisa()
	 */
	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
}
