/*
 * Builds the registration screen for a payment method: a description plus installments, each with
 * a number and an interval in days. The list parcelas holds the installments. Each add, move or
 * delete changes the beans in it and then rebuilds the table with limparParcelas followed by
 * popularParcelas. A sorter on column 0 shows the rows ordered by number, and a hidden "Objeto"
 * column keeps each bean so that a selected row can be mapped back to it. The inherited form
 * drives pesquisar, preencherCampos, validaCampos, getBeanPreenchido, salvar and limparCampos, and
 * getStatus decides which fields are editable and whether the code is sent.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.service.cadastro.financeiro.FormaPagamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class FormaPagamento extends FrmCadPadraoBean{
	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricao = new TTextField(40, TTextField.TEXTO);

	private JPanel panelParcelas = new JPanel(new GridBagLayout());
	private DefaultTableModel modelParcelas;
	private JTable tableParcelas;
	private JScrollPane scrollParcelas;

	private JLabel labelIntervalo = new JLabel("Intervalo (dias):");
	private TTextField textIntervalo = new TTextField(5, TTextField.INTEIRO);
	private JButton buttonAdicionarParcela = new JButton("Adicionar");

	private JButton buttonParaBaixo = new JButton("\u25BC");
	private JButton buttonParaCima = new JButton("\u25B2");
	private JPanel panelBaixoCima = new JPanel(new GridBagLayout());

	/**
	 * Null until the first add, clear or fill. Add, remove and the two moves keep the numbers
	 * consecutive from 1, provided they start that way, which the neighbour lookups in the move
	 * methods depend on.
	 */
	private ArrayList<FormaPagamentoParcelaBean> parcelas;
	private final int COLUNA_INTERVALO = 1;

	/**
	 * Code of the last saved record as text. It stays empty until a save succeeds.
	 */
	private String retornoParaPesquisa = "";

	public FormaPagamento() {
		super();
		setName("FormaPagamento");
		setLabelDescricao("Cadastro de formas de pagamento");
		setLabelFormulario("Cadastro de formas de pagamento para parcelamento");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/forma_pgto.jpg"));

		Dimension d;

		textCodigo.setPreferredSize(d = new Dimension(60, 20));
		textCodigo.setMinimumSize(d);
		textCodigo.setName("textCodigo");

		textIntervalo.setPreferredSize(d);
		textIntervalo.setName("textIntervalo");
		textIntervalo.setMinimumSize(d);

		textDescricao.setPreferredSize(d = new Dimension(350, 20));
		textDescricao.setName("textDescricao");
		textDescricao.setMinimumSize(d);

		buttonParaBaixo.setName("buttonParaBaixo");
		buttonParaBaixo.setMargin(new Insets(0, 0, 0, 0));
		buttonParaBaixo.setPreferredSize(d = new Dimension(30, 20));
		buttonParaBaixo.setMinimumSize(d);
		buttonParaBaixo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int row = tableParcelas.getSelectedRow();
				if(row > -1){
					// The view row is converted to a model row before the bean is read, because
					// the sorter orders the view by number while the model rows follow list order.
					row = tableParcelas.getRowSorter().convertRowIndexToModel(row);
					FormaPagamentoParcelaBean bean = (FormaPagamentoParcelaBean)modelParcelas.getValueAt(row, modelParcelas.findColumn("Objeto"));
					moverParcelaBaixo(bean);
				}
			}
		});

		buttonParaCima.setName("buttonParaCima");
		buttonParaCima.setMargin(new Insets(0, 0, 0, 0));
		buttonParaCima.setPreferredSize(d);
		buttonParaCima.setMinimumSize(d);
		buttonParaCima.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int row = tableParcelas.getSelectedRow();
				if(row > -1){
					row = tableParcelas.getRowSorter().convertRowIndexToModel(row);
					FormaPagamentoParcelaBean bean = (FormaPagamentoParcelaBean)modelParcelas.getValueAt(row, modelParcelas.findColumn("Objeto"));
					moverParcelaCima(bean);
				}
			}
		});

		buttonAdicionarParcela.setName("buttonAdicionarParcela");
		buttonAdicionarParcela.setPreferredSize(d = new Dimension(90, 20));
		buttonAdicionarParcela.setMinimumSize(d);
		buttonAdicionarParcela.setMargin(new Insets(2, 2, 2, 2));
		buttonAdicionarParcela.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				adicionarParcela();
			}
		});

		panelParcelas.setBorder(new TitledBorder("Parcelas"));
		panelParcelas.setPreferredSize(d = new Dimension(165, 250));
		panelParcelas.setMinimumSize(d);


		// The model has three columns. The last holds the bean itself; it is removed from the view
		// below, but findColumn on the model still finds it.
		modelParcelas = new DefaultTableModel(new Object[][]{},  new String[]{"Parcela", "Intervalo", "Objeto"}){
			public boolean	isCellEditable(int rowIndex, int columnIndex){
				return false;
			}
			@Override
			public Class getColumnClass(int column) {
				Class returnValue;
				if ((getRowCount() > 0) && (column >= 0) && (column < getColumnCount())) {
					returnValue = Object.class;
					if(getValueAt(0, column) != null) {
						returnValue = getValueAt(0, column).getClass();
					}
				} else {
					returnValue = Object.class;
				}
				return returnValue;
			}
		};
		tableParcelas = new JTable(modelParcelas);
		tableParcelas.setName("tableParcelas");
		RowSorter<TableModel> sorterPrateleiras = new TableRowSorter<TableModel>(tableParcelas.getModel());
		tableParcelas.setRowSorter(sorterPrateleiras);
		// Detaches only the last view column. The model keeps the bean column, which is why every
		// lookup reads modelParcelas by "Objeto".
		tableParcelas.removeColumn(tableParcelas.getColumnModel().getColumn(tableParcelas.getColumnCount()-1));
		tableParcelas.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// The Delete key removes the selected installment, after confirmation, through
				// removerParcela.
				if(e.getKeyCode() == KeyEvent.VK_DELETE)
					removerParcela();
			}
		});
		scrollParcelas = new JScrollPane(tableParcelas);
		scrollParcelas.setPreferredSize(d = new Dimension(165, 150));
		scrollParcelas.setMinimumSize(d);

		// Grid layout: code on row 0, description spanning four columns on row 1, a spacer on row
		// 2, and interval plus Adicionar on row 3. The installment panel spans rows 4 to 7, with
		// the arrow buttons beside it.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1,1,1,1);
		painelCentral.add(labelCodigo, c);
		c.gridx++;
		painelCentral.add(textCodigo, c);
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelDescricao, c);
		c.gridx++;
		c.gridwidth = 4;
		painelCentral.add(textDescricao, c);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		JPanel espaco1 = new JPanel();
		espaco1.setPreferredSize(d = new Dimension(10, 10));
		espaco1.setMinimumSize(d);
		painelCentral.add(espaco1, c);
		c.gridx = 0;
		c.gridy++;
		painelCentral.add(labelIntervalo, c);
		c.gridx++;
		painelCentral.add(textIntervalo, c);
		c.gridx++;
		painelCentral.add(buttonAdicionarParcela, c);
		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 2;
		c.gridheight = 4;
		painelCentral.add(panelParcelas, c);
		c.gridx = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		JPanel espaco2 = new JPanel();
		// d still holds the 10x10 set for espaco1, so espaco2 is the same small spacer; assigning d in
		// between would resize it.
		espaco2.setPreferredSize(d);
		espaco2.setMinimumSize(d);
		painelCentral.add(espaco2, c);
		c.gridx++;
		c.gridheight = 4;
		painelCentral.add(panelBaixoCima, c);
		// This is the only cell with weights, at row 8 and column 5. It absorbs all extra space,
		// so the other cells stay packed at the top left.
		c.gridy = 8;
		c.gridx = 5;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);

		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelParcelas.add(scrollParcelas, c);

		// Empty labels with weighty 1 above and below the two arrows share the spare height, which
		// keeps the arrows vertically centred beside the table.
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 1;
		c.anchor = GridBagConstraints.WEST;
		panelBaixoCima.add(new JLabel(), c);
		c.gridy++;
		c.weighty = 0;
		panelBaixoCima.add(buttonParaCima, c);
		c.gridy++;
		panelBaixoCima.add(buttonParaBaixo, c);
		c.gridy++;
		c.weighty = 1;
		panelBaixoCima.add(new JLabel(), c);


		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

		service = new FormaPagamentoService();

		// The first toggle sorts Parcela ascending. The sort survives the row rebuilds, so the
		// view order always follows installment number.
		tableParcelas.getRowSorter().toggleSortOrder(0);
		tableParcelas.setName("tableParcelas");

		// Sets the field enablement for the starting status.
		controlaCampos();
	}


	@Override
	public void salvar(boolean limparCampos) {
		if(validaCampos()){
			AbstractThreadBean bean = getBeanPreenchido();
			if(bean != null){
				try{
					for (int i = 0; i < parcelas.size(); i++) {
						// The bean's set holds the same objects as parcelas, so flagging every
						// list item for insertion also flags what the service receives.
						parcelas.get(i).setInserir(true);
					}
					// Status 2 passes 0 and any other status passes 1.
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());
					// The code is read from the bean after the service call and kept for
					// getRetornoParaPesquisa.
					retornoParaPesquisa = ((FormaPagamentoBean)bean).getCodigo().toString();
					Conexao.arquivaSQL();
					// Only when limparCampos is true is the form emptied and set back to status 1.
					if(limparCampos){
						limparCampos();
						setStatus(1);
						controlaCampos();
					}
				} catch(Exception e){
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "FrmCadPadraoBean:86");
				}
			}
		}
	}

	/**
	 * Swaps numbers with the installment just above. With the bean at 3, the one at 2 becomes 3
	 * and the bean becomes 2. It returns early when the bean is already in the first view row.
	 * After the rebuild the rows are re-sorted, so the bean's new view row is looked up again and
	 * selected.
	 */
	public void moverParcelaCima(FormaPagamentoParcelaBean bean){
		FormaPagamentoParcelaBean beanAux = null;

		if(getRowParcela(bean) == 0)
			return;
		for (int i = 0; i < parcelas.size(); i++) {
			beanAux= parcelas.get(i);
			if(beanAux.getParcela() == bean.getParcela() - 1){
				beanAux.setParcela(beanAux.getParcela()+1);
				break;
			}
		}
		bean.setParcela(bean.getParcela()-1);
		limparParcelas();
		popularParcelas();
		int linha = getRowParcela(bean);
		if(linha != -1)
			tableParcelas.setRowSelectionInterval(linha, linha);
	}

	/**
	 * Closes the gap left by a removal: every installment numbered above the bean drops by one, so
	 * removing 2 from 1..4 leaves 1..3. The bean is looked up in the table, so this must run
	 * before the table is rebuilt. In the last view row nothing is numbered higher, so it returns.
	 */
	public void moverParcelasCima(FormaPagamentoParcelaBean bean){
		FormaPagamentoParcelaBean beanAux = null;

		if(getRowParcela(bean) == this.tableParcelas.getRowCount()-1)
			return;
		for (int i = 0; i < parcelas.size(); i++) {
			beanAux= parcelas.get(i);
			if(beanAux.getParcela() > bean.getParcela()){
				beanAux.setParcela(beanAux.getParcela()-1);
			}
		}
	}

	/**
	 * Mirror of moverParcelaCima. Bean 2 and its neighbour 3 become 3 and 2. It does nothing when
	 * the bean is in the last view row.
	 */
	public void moverParcelaBaixo(FormaPagamentoParcelaBean bean){
		FormaPagamentoParcelaBean beanAux = null;

		if(getRowParcela(bean) == this.tableParcelas.getRowCount()-1)
			return;
		for (int i = 0; i < parcelas.size(); i++) {
			beanAux= parcelas.get(i);
			if(beanAux.getParcela() == bean.getParcela() + 1){
				beanAux.setParcela(beanAux.getParcela()-1);
				break;
			}
		}
		bean.setParcela(bean.getParcela()+1);
		limparParcelas();
		popularParcelas();
		int linha = getRowParcela(bean);
		if(linha != -1)
			tableParcelas.setRowSelectionInterval(linha, linha);
	}

	/**
	 * Returns the view row that shows this exact bean, compared by reference, or -1 when the table
	 * does not show it.
	 */
	private int getRowParcela(FormaPagamentoParcelaBean bean){
		for (int i = 0; i < tableParcelas.getRowCount(); i++) {
			int row = tableParcelas.getRowSorter().convertRowIndexToModel(i);
			FormaPagamentoParcelaBean aux = (FormaPagamentoParcelaBean)modelParcelas.getValueAt(row, modelParcelas.findColumn("Objeto"));
			if(bean == aux)
				return i;
		}
		return -1;
	}

	@Override
	public void defineAcessos() {
		// Long.parseLong drops the leading zero, so "0600300201" becomes 600300201.
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0600300201"));
		setModuloEdita(Long.parseLong("0600300202"));
		setModuloApaga(Long.parseLong("0600300203"));
	}

	public static long getModuloAcesso(){
		return Long.parseLong("0600300200");
	}

	@Override
	protected void controlaCampos() {
		// The code field is never editable. Description, interval and Adicionar are enabled only
		// in status 2 or 3. The table and the arrow buttons are not changed here.
		textCodigo.setEnabled(false);
		textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
		textIntervalo.setEnabled(getStatus() == 3 || getStatus() == 2);
		buttonAdicionarParcela.setEnabled(getStatus() == 3 || getStatus() == 2);
	}


	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		FormaPagamentoBean bean = new FormaPagamentoBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		// The code is taken from the field only in status 3, and is otherwise left unset.
		if(getStatus() == 3)
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		bean.setFilial(filial);
		bean.setDescricao(textDescricao.getText());
		// The HashSet copy loses list order. The order survives only in each bean's number.
		bean.setParcelas(new HashSet<FormaPagamentoParcelaBean>(parcelas));
		return bean;
	}


	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaFormaPagamento();
	}


	@Override
	protected void limparCampos() {
		textCodigo.setText("");
		textDescricao.setText("");
		textIntervalo.setText("");
		limparParcelas();
		// Starts a fresh empty list after the table has been emptied.
		parcelas = new ArrayList<FormaPagamentoParcelaBean>();
	}


	@Override
	protected AbstractThreadBean pesquisar() {
		try{
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new FormaPagamentoVO(), "Pesquisando formas de pagamento", false);
			// Returns null both when the search yields nothing and after an error message, so
			// callers cannot tell the two cases apart.
			if(vo == null)
				return null;
			return (FormaPagamentoBean)service.voToBean((FormaPagamentoVO)vo, FormaPagamentoBean.class);
		} catch(Exception e){
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FormaPagamento:283");
			return null;
		}
	}


	private void limparParcelas(){
		// Removes row 0 until the model is empty. The parcelas list is not touched.
		while(modelParcelas.getRowCount() > 0)
			modelParcelas.removeRow(0);
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		FormaPagamentoBean formaBean = (FormaPagamentoBean)bean;
		textCodigo.setText(Integer.toString(formaBean.getCodigo().intValue()));
		textDescricao.setText(formaBean.getDescricao());
		limparParcelas();
		// The new list follows the set's iteration order. The sorter still shows the rows by
		// number.
		parcelas = new ArrayList<FormaPagamentoParcelaBean>(formaBean.getParcelas());
		popularParcelas();
	}


	@Override
	public boolean validaCampos() {
		if(Funcoes.textoVazio(textDescricao.getText())){
			Funcoes.mensagem(this, "A descrição deve ser preenchida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}
		// Counts table rows, which are only the installments not flagged isRemover, so a list that
		// holds only flagged beans still fails here.
		if(this.modelParcelas.getRowCount() > 0)
			return true;
		Funcoes.mensagem(this, "O parcelamento não foi definido para a forma de pagamento.", JOptionPane.WARNING_MESSAGE);
		ScreenUtil.requisitarFoco(textIntervalo);
		return false;
	}

	/**
	 * The new installment gets the number after the highest one present, plus the typed interval.
	 * An empty interval adds nothing, but the field is still cleared and refocused.
	 */
	private void adicionarParcela(){
		if(parcelas == null)
			parcelas = new ArrayList<FormaPagamentoParcelaBean>();
		FormaPagamentoParcelaBean parcela = null;

		if(!Funcoes.textoVazio(textIntervalo.getText())){
			FilialVO filial = new FilialVO();
			filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			if(parcela == null){
				parcela = new FormaPagamentoParcelaBean();
				parcela.setFilialVO(filial);
				parcela.setParcela(getNumeroProximaParcela());
				parcela.setIntervalo(Integer.parseInt(textIntervalo.getText()));
				parcela.setInserir(true);
				parcelas.add(parcela);
			}
			limparParcelas();
			popularParcelas();
		}

		textIntervalo.setText("");
		ScreenUtil.requisitarFoco(textIntervalo);
	}

	/**
	 * Returns the highest number plus one: {1, 2, 5} gives 6, and an empty list gives 1.
	 */
	private int getNumeroProximaParcela(){
		int parcela = 0;
		for (int i = 0; i < parcelas.size(); i++) {
			if(parcelas.get(i).getParcela() > parcela)
				parcela = parcelas.get(i).getParcela();
		}
		return parcela + 1;
	}

	/**
	 * Runs only with a selected row and a Yes answer. The bean is dropped from the list, then the
	 * numbers above it are shifted down, and only then is the table rebuilt, because
	 * moverParcelasCima still needs the old row.
	 */
	private void removerParcela(){
		if(tableParcelas.getSelectedRowCount() > 0 && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
			int rowTable = tableParcelas.getSelectedRow();
			int row = tableParcelas.getRowSorter().convertRowIndexToModel(rowTable);
			FormaPagamentoParcelaBean parcela = (FormaPagamentoParcelaBean)modelParcelas.getValueAt(row, modelParcelas.findColumn("Objeto"));
			parcelas.remove(parcela);
			moverParcelasCima(parcela);
			limparParcelas();
			popularParcelas();
		}
	}

	@Override
	public void novo() {
		super.novo();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	@Override
	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}


	/**
	 * Appends one row per bean not flagged isRemover, in list order. The number is boxed as
	 * Integer so that getColumnClass reports Integer for sorting.
	 */
	private void popularParcelas(){
		for(FormaPagamentoParcelaBean parcela: parcelas){
			if(!parcela.isRemover())
				modelParcelas.addRow(new Object[]{Integer.valueOf(parcela.getParcela().intValue()), parcela.getIntervalo(), parcela});
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return "fpg_codigo";
	}
}
