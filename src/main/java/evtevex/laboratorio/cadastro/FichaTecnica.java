/*
 * Swing registration form that defines a parent material's composition: the user picks a parent
 * material, adds child materials with quantities to a grid, and saves the parent together with
 * that list. The lookup handlers resolve typed or searched codes into MaterialBean values held in
 * materialPaiAux and materialComposicao. The OK button turns the current child and quantity into a
 * FichaTecnicaBean, and adicionarFichaTecnica either appends it to the grid or replaces the row
 * chosen with Space (linhaAlterada). salvar collects the grid beans back into the parent bean
 * through getBeanPreenchido and writes it with MaterialService. The status set by novo (2), editar
 * (3) and cancelar or salvar (1) decides through controlaCampos which inputs are enabled.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.dao.cadastro.material.FichaTecnicaDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.service.estoque.MaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Overrides the FrmCadPadrao lifecycle hooks; the inherited status and painelCentral are the only
 * inherited state this form touches directly.
 */
public class FichaTecnica extends FrmCadPadrao {
	private JLabel labelMaterialPai = new JLabel();
	private JLabel labelDescricaoMaterialPai = new JLabel();
	private JLabel labelComposicao = new JLabel();
	private JLabel labelDescricaoComposicao = new JLabel();
	private JLabel labelQuantidade = new JLabel();
	private TTextField textMaterialPai = new TTextField(18, TTextField.TEXTO);
	private TTextField textComposicao = new TTextField(18, TTextField.TEXTO);
	private TTextField textQuantidade = new TTextField(8, TTextField.DECIMAL);
	private JButton buttonMaterialPai = new JButton();
	private JButton buttonOk = new JButton();
	private JButton buttonComposicao = new JButton();
	private JPanel panelComposicao = new JPanel();
	private JTable tableComposicao = null;
	private ModeloGridTable modeloComposicao = null;
	private JScrollPane scrollComposicao = null;
	
	private static final long ACESSO_INCLUIR = Long.parseLong("0101300601");
	private static final long ACESSO_ALTERAR = Long.parseLong("0101300602");
	private static final long ACESSO_EXCLUIR = Long.parseLong("0101300603");
	
	/**
	 * Parent resolved by the lookups or by editar; null while the parent text is empty or
	 * unresolved. adicionarFichaTecnica and getBeanPreenchido both read it, so it must be set
	 * before any row is added.
	 */
	private MaterialBean materialPaiAux = null;
	/**
	 * Child material currently resolved in the composition field; the OK handler resets it to null
	 * after every press.
	 */
	private MaterialBean materialComposicao = null;
	
	/**
	 * Each grid row holds four values, but the model is built with only three header names; the
	 * FichaTecnicaBean lives at COLUNA_OBJETO (3), which has no header.
	 */
	private static final int COLUNA_CODIGO = 0;
	private static final int COLUNA_DESCRICAO = 1;
	private static final int COLUNA_QUANTIDADE = 2;
	private static final int COLUNA_OBJETO = 3;
	/**
	 * Row index being edited, or -1 to append. Space sets it, and a successful
	 * adicionarFichaTecnica or limparCampos resets it.
	 */
	private int linhaAlterada = -1;

	public FichaTecnica() {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		Funcoes.criaBarraDescricao(this, "Ficha Técnica", "Ficha Técnica de materiais", "cadastros/cad_materiais_ficha_tecnica.jpg");
		evtevex.util.ScreenUtil.setBorda(new Component[]{labelDescricaoMaterialPai, labelDescricaoComposicao}, new TitledBorder(""));
		// Cells are read-only, so the grid changes only through the OK button and the Delete and
		// Space keys.
		modeloComposicao = new ModeloGridTable(new String[]{"Código", "Descrição Material", "Quantidade"}) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return super.getColumnClass(columnIndex);
			};
		};
		
		tableComposicao = new JTable(modeloComposicao);
		tableComposicao.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row only after the user confirms; with no selection
				// (row -1) nothing happens.
				if (e.getKeyCode() == KeyEvent.VK_DELETE){
					int row = ((JTable)e.getSource()).getSelectedRow();
					if (row >= 0){
						int resp = Funcoes.mensagem(FichaTecnica.this, "Deseja remover o material da composição?", Funcoes.MENSAGEM_PERGUNTA);
						if (resp == JOptionPane.YES_OPTION){
							modeloComposicao.removeLine(row);
						}
					}
				}
				else if (e.getKeyCode() == KeyEvent.VK_SPACE){
					int row = ((JTable)e.getSource()).getSelectedRow();
					if (row >= 0){
						// Space loads the selected row into the inputs and marks it as the one to
						// replace on the next OK. materialComposicao is not set here; it is left
						// to the focus-lost handler of textComposicao.
						linhaAlterada = row;
						FichaTecnicaBean ficha = (FichaTecnicaBean) modeloComposicao.getValueAt(row, COLUNA_OBJETO);
						textComposicao.setText(ficha.getMaterialFilho().getCodigo().toString());
						labelDescricaoComposicao.setText(ficha.getMaterialFilho().getDescricao());
						textQuantidade.setText(Funcoes.formataDecimal((ficha.getQuantidade().doubleValue())));
						evtevex.util.ScreenUtil.requisitarFoco(textComposicao);
					}
				}
			}
		});
		modeloComposicao.setColumnSize(new int[]{70, 0, 90}, tableComposicao);
		tableComposicao.getTableHeader().addMouseListener(modeloComposicao);
		scrollComposicao = new JScrollPane(tableComposicao);
		
		textMaterialPai.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 opens the same search as the magnifier button.
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonMaterialPai.doClick();
				}
			}
		});
		textMaterialPai.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				// An empty field clears the description and the resolved parent, and skips any
				// lookup.
				if (textMaterialPai.getText().isEmpty()){
					labelDescricaoMaterialPai.setText("");
					materialPaiAux = null;
                                        return;
				}	
				MaterialBean bean = null;
				// Only numeric text is queried through getAtivo; non-numeric text leaves bean null
				// and goes straight to the alternative-material lookup below.
				if (Funcoes.isNumeric(textMaterialPai.getText())){
					try {
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textMaterialPai.getText(), null, null);
					} catch (Exception e1) {
						labelDescricaoMaterialPai.setText("Não cadastrado");
						materialPaiAux = null;
						return;
					}
				}
                                
                                // Whatever getTelaMaterialAlternativo returns replaces bean, so
                                // its result alone decides whether the parent is accepted below.
                                bean = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(bean, textMaterialPai);
                                
                                if (bean != null){
                                        textMaterialPai.setText(bean.getCodigo().toString());
                                        labelDescricaoMaterialPai.setText(bean.getDescricao());
                                        materialPaiAux = bean;
                                }
				else {
					labelDescricaoMaterialPai.setText("Não cadastrado");
					materialPaiAux = null;
				}
			}
		});
		buttonMaterialPai.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null result means the search closed without a choice, and the form is left
				// unchanged.
				Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
				if (hash != null){
					MaterialBean bean = null;
					try {
						// The chosen code comes from the "mat_codigo" key as an Integer and is
						// reloaded through getAtivo to obtain the full bean.
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer)hash.get("mat_codigo")), null, null);
					} catch (Exception e1) {
						Funcoes.mensagem(FichaTecnica.this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
						return;
					}
					if (bean != null){
						textMaterialPai.setText(String.valueOf(bean.getCodigo()));
						labelDescricaoMaterialPai.setText(bean.getDescricao());
						materialPaiAux = bean;
						// On success focus moves on to the composition field, but only if that
						// field can currently take it.
						if (textComposicao.isFocusable() && textComposicao.isEnabled())
							textComposicao.grabFocus();
					}
					else {
						// When the reload returns null, the chosen code stays visible while the
						// parent is cleared and flagged as not registered.
						textMaterialPai.setText(String.valueOf((Integer)hash.get("mat_codigo")));
						labelDescricaoMaterialPai.setText("Não cadastrado");
						materialPaiAux = null;
					}
				}
			}
		});
		
		textComposicao.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2){
					buttonComposicao.doClick();
				}
			}
		});
		// Follows the same steps as the parent focus handler, but writes the result into
		// materialComposicao and its description label.
		textComposicao.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				if (textComposicao.getText().isEmpty()){
					labelDescricaoComposicao.setText("");
					materialComposicao = null;
					return;
				}	
				MaterialBean bean = null;
				if (Funcoes.isNumeric(textComposicao.getText())){
					try {
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, textComposicao.getText(), null, null);
					} catch (Exception e1) {
						labelDescricaoComposicao.setText("Não cadastrado");
						materialComposicao = null;
						return;
					}
				}
                                
                                bean = VisualizarMateriaisAlternativos.getTelaMaterialAlternativo(bean, textComposicao);
                                
                                if (bean != null){
                                        textComposicao.setText(bean.getCodigo().toString());
                                        labelDescricaoComposicao.setText(bean.getDescricao());
                                        materialComposicao = bean;
                                }
				else {
					labelDescricaoComposicao.setText("Não cadastrado");
					materialComposicao = null;
				}
			}
		});
		buttonComposicao.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				Hashtable hash = Pesquisas.materialAtivo(Laboratorio.getInstancia(), true);
				if (hash != null){
					MaterialBean bean = null;
					try {
						bean = (MaterialBean) new MaterialService().getAtivo(Variaveis.filialPadrao, String.valueOf((Integer)hash.get("mat_codigo")), null, null);
					} catch (Exception e1) {
						Funcoes.mensagem(FichaTecnica.this, "Não foi possível buscar dados do material.", Funcoes.MENSAGEM_AVISO);
						return;
					}
					if (bean != null){
						textComposicao.setText(String.valueOf(bean.getCodigo()));
						labelDescricaoComposicao.setText(bean.getDescricao());
						materialComposicao = bean;
						// After a child is picked, focus moves on to the quantity so the user can
						// type it next.
						if (textQuantidade.isFocusable() && textQuantidade.isEnabled())
							textQuantidade.grabFocus();
					}
					else {
						textComposicao.setText(String.valueOf((Integer)hash.get("mat_codigo")));
						labelDescricaoComposicao.setText("Não cadastrado");
						materialComposicao = null;
					}
				}
			}
		});
		
		buttonOk.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Checks run in order: empty quantity, then non-positive quantity, then the
				// materials. For example, "0" fails the second check and "2.5" passes both.
				if (textQuantidade.getText().isEmpty()){
					Funcoes.mensagem(FichaTecnica.this, "A quantidade não foi informada.", Funcoes.MENSAGEM_AVISO);
					if (textQuantidade.isEnabled() && textQuantidade.isFocusable())
						textQuantidade.grabFocus();
					return;
				}
				if (Double.valueOf(textQuantidade.getText()) <= 0){
					Funcoes.mensagem(FichaTecnica.this, "A quantidade informada deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
					if (textQuantidade.isEnabled() && textQuantidade.isFocusable())
						textQuantidade.grabFocus();
					return;
				}
				// With no resolved child, nothing is added, but the fields below are still
				// cleared.
				if (materialComposicao != null){
					// the composition needs a parent material to belong to
					if (materialPaiAux == null){
						Funcoes.mensagem(FichaTecnica.this, "Informe o material pai.", Funcoes.MENSAGEM_AVISO);
						evtevex.util.ScreenUtil.requisitarFoco(textMaterialPai);
						return;
					}
					FilialVO filial = new FilialVO();
					filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
					FichaTecnicaBean ficha = new FichaTecnicaBean();
					ficha.setFilial(filial);
					ficha.setMaterial((MaterialVO) materialPaiAux.toVO());
					ficha.setMaterialFilho((MaterialVO) materialComposicao.toVO());
					ficha.setQuantidade(Double.parseDouble(textQuantidade.getText()));
					// adicionarFichaTecnica may still reject the item (the parent itself, or a
					// duplicate); the inputs are cleared afterwards either way.
					adicionarFichaTecnica(ficha);
				}
				textComposicao.setText("");
				labelDescricaoComposicao.setText("");
				textQuantidade.setText("");
				materialComposicao = null;
				evtevex.util.ScreenUtil.requisitarFoco(textComposicao);
			}
		});
		
		painelCentral.setLayout(new GridBagLayout());
		labelMaterialPai.setText("Material Pai:");
                labelMaterialPai.setDisplayedMnemonic('P');
		// A new GridBagConstraints starts gridx and gridy at RELATIVE (-1), so incrementing them
		// gives cell (0, 0) for the first label.
		gridBagConstraints.gridx++;
		gridBagConstraints.gridy++;
		GridBagConstraints constraints = gridBagConstraints;
		gridBagConstraints.fill = GridBagConstraints.WEST;
		labelMaterialPai.setLabelFor(textMaterialPai);
		gridBagConstraints.insets = new Insets(0, 1, 0, 0);
		painelCentral.add(labelMaterialPai, gridBagConstraints);
		textMaterialPai.setMaximumSize(null);
		textMaterialPai.setMinimumSize(new Dimension(70, 20));
		textMaterialPai.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints.insets = new Insets(0, 1, 0, 0);
		// The parent code field goes to column 1, followed by the button at column 2 and the
		// description at column 3.
		gridBagConstraints.gridx++;
		painelCentral.add(textMaterialPai, gridBagConstraints);
		Funcoes.imagemPesquisa(buttonMaterialPai);
		buttonMaterialPai.setFocusable(false);
		buttonMaterialPai.setMaximumSize(null);
		buttonMaterialPai.setMinimumSize(new Dimension(20, 20));
		buttonMaterialPai.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints.gridx++;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		painelCentral.add(buttonMaterialPai, gridBagConstraints);
		labelDescricaoMaterialPai.setMaximumSize(null);
		labelDescricaoMaterialPai.setMinimumSize(new Dimension(20, 20));
		labelDescricaoMaterialPai.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints.gridx++;
		// Only the description takes extra width (weightx 1), so it stretches while the code field
		// and button keep their fixed sizes.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		painelCentral.add(labelDescricaoMaterialPai, gridBagConstraints);
		
		panelComposicao.setBorder(BorderFactory.createTitledBorder("Composição"));
		panelComposicao.setLayout(new GridBagLayout());
		labelComposicao.setText("Material:");
                labelComposicao.setDisplayedMnemonic('M');
		labelComposicao.setLabelFor(textComposicao);
		// Fresh constraints with RELATIVE positions place each following component to the right of
		// the previous one in row 0 of the composition panel.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 1, 0, 1);
		panelComposicao.add(labelComposicao, gridBagConstraints);
		textComposicao.setMaximumSize(null);
		textComposicao.setMinimumSize(new Dimension(70, 20));
		textComposicao.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		panelComposicao.add(textComposicao, gridBagConstraints);
		Funcoes.imagemPesquisa(buttonComposicao);
		buttonComposicao.setFocusable(false);
		buttonComposicao.setMaximumSize(null);
		buttonComposicao.setMinimumSize(new Dimension(20, 20));
		buttonComposicao.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		panelComposicao.add(buttonComposicao, gridBagConstraints);
		labelDescricaoComposicao.setMaximumSize(null);
		labelDescricaoComposicao.setMinimumSize(new Dimension(20, 20));
		labelDescricaoComposicao.setPreferredSize(new Dimension(20, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		panelComposicao.add(labelDescricaoComposicao, gridBagConstraints);
		labelQuantidade.setText("Quantidade:");
                labelQuantidade.setDisplayedMnemonic('Q');
		labelQuantidade.setLabelFor(textQuantidade);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		panelComposicao.add(labelQuantidade, gridBagConstraints);
		textQuantidade.setMaximumSize(null);
		textQuantidade.setMinimumSize(new Dimension(70, 20));
		textQuantidade.setPreferredSize(new Dimension(70, 20));
		gridBagConstraints.insets = new Insets(0, 1, 0, 0);
		panelComposicao.add(textQuantidade, gridBagConstraints);
		buttonOk.setMargin(new Insets(1, 1, 1, 1));
		buttonOk.setText("OK");
                buttonOk.setMnemonic('O');
		buttonOk.setMaximumSize(null);
		buttonOk.setMinimumSize(new Dimension(30, 20));
		buttonOk.setPreferredSize(new Dimension(30, 20));
		// The OK button is the seventh component of that row: label, code, search button,
		// description, quantity label, quantity, OK.
		panelComposicao.add(buttonOk, new GridBagConstraints());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// A width of 7 lets the grid span exactly those seven cells in row 1.
		gridBagConstraints.gridwidth = 7;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		panelComposicao.add(scrollComposicao, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// A width of 4 spans the four cells of the parent row (label, code, button, description)
		// used above.
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		painelCentral.add(panelComposicao, gridBagConstraints);
		
		setName("FichaTecnica");
		tableComposicao.setName("tableComposicao");
		textMaterialPai.setName("textMaterialPai");
		textComposicao.setName("textComposicao");
		textQuantidade.setName("textQuantidade");
		buttonMaterialPai.setName("buttonMaterialPai");
		buttonOk.setName("buttonOk");
		buttonComposicao.setName("buttonComposicao");

		// Starts the grid sorted by the description column, looked up by its header text.
		modeloComposicao.ordenarColunaSemTrocarSentido(modeloComposicao.findColumn("Descrição Material"));
		
		// Applies the enable state for the current status once every component exists.
		controlaCampos();
	}
	
	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#cancelar()
	 */
	@Override
	public void cancelar() {
		// Data is discarded and the status returned to 1 only if the user confirms; otherwise the
		// form is left as it is.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}
	
	private void controlaCampos(){
		// Inputs are enabled only in status 2 (set by novo) or 3 (set by editar).
		boolean habilitar = (getStatus() == 2 || getStatus() == 3);
		// The parent is locked once the grid has rows, so the existing rows keep the parent they
		// were checked against.
		textMaterialPai.setEnabled(habilitar && modeloComposicao.getRowCount() == 0);
		buttonMaterialPai.setEnabled(habilitar && modeloComposicao.getRowCount() == 0);
		textComposicao.setEnabled(habilitar);
		buttonComposicao.setEnabled(habilitar);
		textQuantidade.setEnabled(habilitar);
		buttonOk.setEnabled(habilitar);
		tableComposicao.setEnabled(habilitar);
	}

	/**
	 * Resets the parent, the grid and the edited row; materialComposicao is not reset here.
	 */
	private void limparCampos(){
		textMaterialPai.setText("");
		labelDescricaoMaterialPai.setText("");
		textComposicao.setText("");
		labelDescricaoComposicao.setText("");
		textQuantidade.setText("");
		modeloComposicao.clear();
		materialPaiAux = null;
		linhaAlterada = -1;
	}
	
	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#editar()
	 */
	@Override
	public void editar() {
		limparCampos();
		// materialPaiAux has to be assigned before preencherCampos, because adicionarFichaTecnica
		// compares each child against it.
		materialPaiAux = pesquisar();
		if (materialPaiAux != null){
			setStatus(3);
			preencherCampos(materialPaiAux);
			// Rows were loaded before this call, so the parent field is usually disabled and the
			// focus request below is then skipped by its isEnabled check.
			controlaCampos();
			if (textMaterialPai.isFocusable() && textMaterialPai.isEnabled())
				textMaterialPai.grabFocus();
		}
	}
	
	/**
	 * Opens the search for materials that have a technical sheet and loads the chosen one.
	 */
	private MaterialBean pesquisar(){
		try {
			// Searches only materials that already have a technical sheet; null means the search
			// was closed without a choice.
			Hashtable resultado = Pesquisas.materialTodosComFichaTecnica(getTopLevelAncestor(), false);
			if (resultado == null)
				return null;
			// Reloads the chosen material through getTodos, using the "mat_codigo" value in its
			// string form.
			MaterialBean material = (MaterialBean) new MaterialService().getTodos(Variaveis.filialPadrao, resultado.get("mat_codigo").toString(), null, null);
			if (material == null)
				return null;
			return material;
		} catch (Exception e) {
			Funcoes.mensagem(this, "Não foi possível carregar dados do material.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
	}
	
	private void preencherCampos(MaterialBean material){
		if (material == null)
			return;
		textMaterialPai.setText(String.valueOf(material.getCodigo()));
		labelDescricaoMaterialPai.setText(material.getDescricao());
		// Each stored item goes through adicionarFichaTecnica with linhaAlterada at -1 (cleared by
		// limparCampos), so all are appended and still pass the self and duplicate checks.
		if (material.getMateriaisComposicao() != null){
			ArrayList<FichaTecnicaBean> materiais = material.getMateriaisComposicao();
			for (int i = 0; i < materiais.size(); i++)
				adicionarFichaTecnica(materiais.get(i));
		}
	}
	
	/**
	 * Adds the item to the composition grid, or replaces the row being edited.
	 */
	private void adicionarFichaTecnica(FichaTecnicaBean ficha){
		if (ficha == null)
			return;
		// A child may not be its own parent. For example, with parent 100, child 100 is rejected.
		if (ficha.getMaterialFilho().getCodigo().intValue() == materialPaiAux.getCodigo().intValue()){
			Funcoes.mensagem(this, "O material pai não pode ser adicionado à própria composição.", Funcoes.MENSAGEM_AVISO);
			if (textComposicao.isFocusable() && textComposicao.isEnabled())
				textComposicao.grabFocus();
			return;
		}
		// Scans every row except the one being replaced. With rows 10 and 20 and row 1 being
		// edited, changing it to 10 is rejected, while keeping 20 is allowed.
		for (int i = 0; i < modeloComposicao.getRowCount(); i++){
			if (i != linhaAlterada){
				FichaTecnicaBean aux = (FichaTecnicaBean) modeloComposicao.getValueAt(i, COLUNA_OBJETO);
				if (aux != null && aux.getMaterialFilho().getCodigo().intValue() == ficha.getMaterialFilho().getCodigo().intValue()){
					Funcoes.mensagem(this, "Material já inserido.", Funcoes.MENSAGEM_AVISO);
					if (textComposicao.isFocusable() && textComposicao.isEnabled())
						textComposicao.grabFocus();
					return;
				}
			}
		}
		// Replace mode overwrites all four columns of the edited row, including the stored bean.
		if (linhaAlterada > -1){
			modeloComposicao.setValueAt(ficha.getMaterialFilho().getCodigo().toString(), linhaAlterada, COLUNA_CODIGO);
			modeloComposicao.setValueAt(ficha.getMaterialFilho().getDescricao(), linhaAlterada, COLUNA_DESCRICAO);
			modeloComposicao.setValueAt(Funcoes.formataDecimal((ficha.getQuantidade().doubleValue())), linhaAlterada, COLUNA_QUANTIDADE);
			modeloComposicao.setValueAt(ficha, linhaAlterada, COLUNA_OBJETO);
		}
		else {
			modeloComposicao.addLine(new Object[]{ficha.getMaterialFilho().getCodigo(), ficha.getMaterialFilho().getDescricao(), Funcoes.formataDecimal((ficha.getQuantidade().doubleValue())), ficha});
		}
		// Re-sorts by the column the model reports as sorted, or by the description (1) if none,
		// keeping the current direction.
		if (modeloComposicao.getColunaOrdenacao() != -1)
			modeloComposicao.ordenarColunaSemTrocarSentido(modeloComposicao.getColunaOrdenacao());
		else
			modeloComposicao.ordenarColunaSemTrocarSentido(1);
		// Re-evaluates the enable state, which locks the parent once the first row exists.
		controlaCampos();
		// This is reached only after success; a rejection returns earlier and leaves linhaAlterada
		// pointing at the same row.
		linhaAlterada = -1;
	}
	
	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#excluir()
	 */
	@Override
	public void excluir() {
		MaterialBean material = pesquisar();
		if (material != null){
			int resp = Funcoes.mensagem(this, "Deseja realmente excluir a ficha técnica do material?", Funcoes.MENSAGEM_PERGUNTA);
			if (resp == JOptionPane.YES_OPTION){
				try {
					// Deletes the child rows first, then clears the flag and the list on the bean
					// and updates the material; Conexao.arquivaSQL runs only if all three steps
					// succeed.
					new FichaTecnicaDao().removerMateriaisFilhos(String.valueOf(material.getFilial().getCodigo()), String.valueOf(material.getCodigo()));
					material.setFichaTecnica(false);
					material.setMateriaisComposicao(null);
					new MaterialService().update(material, material.getCodigo(), String.valueOf(material.getFilial().getCodigo()), null);
					Conexao.arquivaSQL();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) { }
					Funcoes.mensagem(this, "Não foi possível excluir a ficha técnica do material.", Funcoes.MENSAGEM_AVISO);
				}
			}
		}
		// Runs in every case, including no selection, a "no" answer or a failure; the status is
		// not changed here.
		limparCampos();
	}

	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#fechar()
	 */
	@Override
	public void fechar() {
		// In status 1 the form closes at once; in any other status it closes only after the user
		// confirms.
		if (getStatus() == 1 || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION))
			setVisible(false);
	}

	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#novo()
	 */
	@Override
	public void novo() {
		limparCampos();
		// Status 2 is set before controlaCampos, so the inputs come up enabled with an empty grid.
		setStatus(2);
		controlaCampos();
		if (textMaterialPai.isEnabled() && textMaterialPai.isFocusable())
			textMaterialPai.grabFocus();
	}
	
	/**
	 * Passed as the last argument to gravaAutoCopiaSemCommit in salvar; this form returns null
	 * there.
	 */
	protected String getCopiaFiliais(){
		return null;
	}

	/**
	 * Returns null when no parent is resolved. An empty grid sets the list to null rather than to
	 * an empty list, and validaCampos(bean) rejects both cases.
	 */
	private MaterialBean getBeanPreenchido(){
		if (materialPaiAux == null)
			return null;
		ArrayList<FichaTecnicaBean> lista = null;
		if (modeloComposicao.getRowCount() > 0){
			lista = new ArrayList<FichaTecnicaBean>();
			for (int i = 0; i < modeloComposicao.getRowCount(); i++)
				lista.add((FichaTecnicaBean) modeloComposicao.getValueAt(i, COLUNA_OBJETO));
		}
		// Writes into the shared materialPaiAux bean itself, before any validation has run.
		materialPaiAux.setMateriaisComposicao(lista);
		return materialPaiAux;
	}
	
	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#salvar()
	 */
	@Override
	public void salvar() {
		MaterialService service = new MaterialService();
		MaterialBean bean = getBeanPreenchido();
		// Runs the parent text check first and the composition check second; && stops at the first
		// failure, so only one message appears.
		if (validaCampos() && validaCampos(bean)){
			try {
				service.gravaAutoCopiaSemCommit(bean, 1, Variaveis.filialPadrao, getCopiaFiliais());
				// Conexao.arquivaSQL follows the write, and the form returns to status 1 only
				// after both succeed; on any exception Conexao.anulaSQL is called and the form
				// keeps its data.
				Conexao.arquivaSQL();
				limparCampos();
				setStatus(1);
				controlaCampos();
			} catch (Exception e) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException e1) { }
				Funcoes.mensagem(getTopLevelAncestor(), "Não foi possível salvar a ficha técnica.", Funcoes.MENSAGEM_AVISO);
			}
		}
	}
	
	private boolean validaCampos(MaterialBean bean){
		// Rejects a null bean, a null list and an empty list. For example, parent text "abc" that
		// never resolved gives a null bean here, so this message is the one that appears.
		if (bean == null || bean.getMateriaisComposicao() == null || bean.getMateriaisComposicao().size() == 0){
			Funcoes.mensagem(getTopLevelAncestor(), "Informe os materiais que compõem o material pai.", Funcoes.MENSAGEM_AVISO);
			evtevex.util.ScreenUtil.requisitarFoco(textComposicao);
			return false;
		}
		return true;
	}
	
	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#validaCampos()
	 */
	@Override
	public boolean validaCampos(){
		// Checks only that the parent text is not blank; whether it resolved to a material is
		// caught by validaCampos(bean).
		if (!validaMaterialPai()){
			Funcoes.mensagem(getTopLevelAncestor(), "Informe o material pai.", Funcoes.MENSAGEM_AVISO);
			evtevex.util.ScreenUtil.requisitarFoco(textMaterialPai);
			return false;
		}
		return true;
	}
	
	private boolean validaMaterialComposicao(){
		// Whitespace-only text counts as empty because of trim.
		return textComposicao.getText() != null && !textComposicao.getText().trim().isEmpty();
	}
	
	private boolean validaMaterialPai(){
		return textMaterialPai.getText() != null && !textMaterialPai.getText().trim().isEmpty();
	}
	
	public static long getModuloAcesso() {
		return Long.parseLong("0101300600");
	}

	/**
	 * @see evtevex.comum.padroes.FrmCadPadrao#getRetornoParaPesquisa()
	 */
	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

}
