/*
 * Shows a dialog for splitting a nota fiscal's gross value (its subtotal) across one or more
 * faturas of the note's convênio. The constructor builds the layout and loads any existing
 * associations into the table. The user then loads a fatura by code or search, which is checked
 * and held in faturaAux, and appends it with its value to bill. Footer totals are recomputed each
 * time by parsing the "Valor Faturar" column text back into numbers. acaoOk accepts only when the
 * rows add up to the subtotal, and getFaturasAssociadas turns the rows back into
 * FaturaNotaFiscalBean objects.
 */
package evtevex.laboratorio.financeiro;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.financeiro.faturamento.JanelaPreviaFaturamento;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.service.financeiro.FaturaService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AssociarFaturasNota extends AbstractDialogoOKCancelar{

	/**
	 * Column indexes into each table row. The header array names only the first six; each row also
	 * carries the FaturaVO at index 6 and its prévias window (or null) at index 7, which are read
	 * back by index.
	 */
	private static final int COLUNA_CODIGO_FATURA = 0;
	private static final int COLUNA_FANTASIA_CONVENIO = 1;
	private static final int COLUNA_VALOR_TOTAL = 2;
	private static final int COLUNA_VALOR_RESTANTE = 3;
	private static final int COLUNA_VALOR_FATURAR = 4;
	private static final int COLUNA_VALOR_DIFERENCA = 5;
	private static final int COLUNA_OBJETO_FATURA = 6;
	private static final int COLUNA_JANELA_PREVIA = 7;

	/**
	 * Note being split; its subtotal is the target that the billed values must reach and is the
	 * reference for every footer total.
	 */
	private NotaFiscalBean notaBean = null;

	private JLabel
	labelFatura = new JLabel("Fatura:"),
	labelValorTotal = new JLabel("Total Fatura:"),
	labelValorRestante = new JLabel("Restante Total:"),
	labelValorFaturar = new JLabel("Valor Faturar:"),
	labelValorNota = new JLabel("Valor Bruto Nota Fiscal:"),
	labelTotalFaturar = new JLabel("Total a Faturar:"),
	labelRestanteFaturar = new JLabel("Saldo a Faturar:"),
	labelDiferenca = new JLabel("Restante:"),
	labelDescConvenio = new JLabel(),
	labelVlrTotalFatura = new JLabel(),
	labelVlrRestanteFatura = new JLabel(),
	labelVlrNota = new JLabel(),
	labelVlrTotalFaturar = new JLabel(),
	labelVlrRestanteFaturar = new JLabel(),
	labelVlrDiferenca = new JLabel();

	private TTextField
	textFatura = new TTextField(10,TTextField.INTEIRO),
	textFaturar = new TTextField(10,TTextField.DECIMAL);

	private JButton
	buttonBuscaFatura = new JButton(),
	buttonOkFatura = new JButton("OK");

	private JPanel
	panelRodape = new JPanel(new GridBagLayout()),
	panelFaturas = new JPanel(new BorderLayout()),
	panelPrevias = new JPanel(new BorderLayout());

	private ModeloGridTable modeloFaturas =
		new ModeloGridTable(
			new String[] {"Fatura","Convênio","Total Fatura","Restante Total","Valor Faturar","Restante"});

	private JTable tableFaturas = new JTable(modeloFaturas);
	private JScrollPane scrollFaturas = new JScrollPane(tableFaturas);

	/**
	 * Fatura currently loaded in the entry line, or null when none is loaded. carregaDadosFatura
	 * sets it after its checks, and adicionaFatura clears it once the row is added.
	 */
	private FaturaVO faturaAux = null;
	private JanelaPreviaFaturamento janelaPreviaFaturamento = null;


	/**
	 * Picks the constructor by the parent's type. Any parent that is not a Dialog is cast to
	 * Frame, so callers must pass one of the two or the cast throws ClassCastException.
	 */
	public static AssociarFaturasNota novaInstancia(Window pai, NotaFiscalBean notaFiscal, Set<FaturaNotaFiscalBean> listaFaturas){
		if (pai instanceof Dialog) {
			return new AssociarFaturasNota((Dialog) pai, notaFiscal, listaFaturas);
		}

		return new AssociarFaturasNota((Frame) pai, notaFiscal, listaFaturas);
	}

	private AssociarFaturasNota(Dialog pai, NotaFiscalBean notaFiscal, Set<FaturaNotaFiscalBean> listaFaturas){
		super(pai,"Associando faturas com a nota fiscal");

		this.notaBean = notaFiscal;

		// Layout and table listeners are set up before the existing associations are loaded into
		// the table and footer.
		montaTela();
		preencheDadosNota(listaFaturas);
	}

	private AssociarFaturasNota(Frame pai, NotaFiscalBean notaFiscal, Set<FaturaNotaFiscalBean> listaFaturas){
		super(pai,"Associando faturas com a nota fiscal");

		this.notaBean = notaFiscal;

		montaTela();
		preencheDadosNota(listaFaturas);
	}

	/**
	 * Lays out four grid rows: fatura code with search button and convênio name; the fatura's
	 * totals, the editable value to bill, its difference and the OK button; the table; and the
	 * footer with the note's totals. It then wires the keyboard, focus and selection listeners.
	 */
	private void montaTela(){

		JPanel painelCentral = getPanelCentral();
		painelCentral.setLayout(new GridBagLayout());
		painelCentral.setBorder(new EmptyBorder(1,1,1,1));

		ScreenUtil.setBorda(
			new Component[] {labelDescConvenio, labelVlrTotalFatura, labelVlrRestanteFatura,labelVlrNota, labelVlrTotalFaturar, labelVlrRestanteFaturar, labelVlrDiferenca},
			new TitledBorder(""));

		Dimension
		dimValores = new Dimension(100, 20),
		dimValoresRodape = new Dimension(75, 20),
		dimBusca = new Dimension(20,20),
		dimOk = new Dimension(50,20);

		Insets
		insetsNormal = new Insets(1,1,0,0),
		insetsEspaco = new Insets(1,20,0,0);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insetsNormal;
		c.weightx = 0.0;
		c.weighty = 0.0;

		labelFatura.setDisplayedMnemonic('F');
		labelFatura.setLabelFor(textFatura);
		painelCentral.add(labelFatura,c);

		c.gridx++;
		painelCentral.add(textFatura,c);

		c.gridx++;
		Funcoes.imagemPesquisa(buttonBuscaFatura);
		buttonBuscaFatura.setFocusable(false);
		buttonBuscaFatura.addActionListener(this);

		painelCentral.add(buttonBuscaFatura,c);

		c.gridx++;
		// The convênio name spans the remaining columns of the first row and takes the extra
		// width.
		c.gridwidth = 7;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(labelDescConvenio,c);

		c.gridy++;
		c.gridx=0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelValorTotal, c);

		c.gridx++;
		labelVlrTotalFatura.setHorizontalAlignment(JLabel.RIGHT);
		painelCentral.add(labelVlrTotalFatura, c);


		// Skips column 2 so the search button's column stays empty in the second row.
		c.gridx+=2;
		painelCentral.add(labelValorRestante, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelVlrRestanteFatura.setHorizontalAlignment(JLabel.RIGHT);
		painelCentral.add(labelVlrRestanteFatura, c);

		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = insetsEspaco;
		labelValorFaturar.setDisplayedMnemonic('V');
		labelValorFaturar.setLabelFor(textFaturar);
		painelCentral.add(labelValorFaturar, c);

		c.gridx++;
		c.insets = insetsNormal;
		painelCentral.add(textFaturar, c);

		c.gridx++;
		c.insets = insetsEspaco;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelDiferenca, c);

		c.gridx++;
		c.insets = insetsNormal;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelVlrDiferenca.setHorizontalAlignment(JLabel.RIGHT);
		painelCentral.add(labelVlrDiferenca, c);

		c.gridx++;
		buttonOkFatura.setMargin(new Insets(1,1,1,1));
		buttonOkFatura.setMnemonic('K');
		buttonOkFatura.addActionListener(this);
		painelCentral.add(buttonOkFatura, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		painelCentral.add(panelFaturas, c);

		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.0;
		painelCentral.add(panelRodape, c);

		/* PAINEL RODAPÉ */

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1,1,0,1);
		c.weightx = 1.0;
		c.weighty = 0.0;
		// Empty label with all the horizontal weight, pushing the footer values to the right edge.
		panelRodape.add(new JLabel(),c);

		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		panelRodape.add(labelValorNota,c);

		c.gridx++;
		labelVlrNota.setHorizontalAlignment(JLabel.RIGHT);
		panelRodape.add(labelVlrNota,c);

		c.gridx++;
		c.insets = insetsEspaco;
		panelRodape.add(labelRestanteFaturar,c);

		c.gridx++;
		c.insets = insetsNormal;
		labelVlrRestanteFaturar.setHorizontalAlignment(JLabel.RIGHT);
		panelRodape.add(labelVlrRestanteFaturar,c);

		c.gridx++;
		c.insets = insetsEspaco;
		panelRodape.add(labelTotalFaturar,c);

		c.gridx++;
		c.insets = insetsNormal;
		labelVlrTotalFaturar.setHorizontalAlignment(JLabel.RIGHT);
		panelRodape.add(labelVlrTotalFaturar,c);

		/* SETANDO TAMANHOS */

		setTamanho(textFatura, dimValores);
		setTamanho(buttonBuscaFatura, dimBusca);
		setTamanho(labelDescConvenio, dimBusca);
		setTamanho(labelVlrTotalFatura, dimValores);
		setTamanho(labelVlrRestanteFatura, dimValores);
		setTamanho(textFaturar, dimValores);
		setTamanho(labelVlrNota, dimValoresRodape);
		setTamanho(labelVlrTotalFaturar, dimValoresRodape);
		setTamanho(labelVlrRestanteFaturar, dimValoresRodape);
		setTamanho(labelVlrDiferenca, dimValores);
		setTamanho(buttonOkFatura,dimOk);

		modeloFaturas.setColumnSize(new int[] {80,0,100,100,100,100}, tableFaturas);

		// ADCIONAR LISTENERS

		textFatura.addKeyListener(
				new KeyAdapter(){
					// F2 in the code field runs the same search as the magnifier button.
					public void keyPressed(KeyEvent e) {
						if(e.getKeyCode() == KeyEvent.VK_F2){
							buttonBuscaFatura.doClick();
						}
					}
				}
		);

		textFatura.addFocusListener(
				new FocusAdapter(){
					// Leaving the code field either clears the entry line when empty or loads the
					// typed code from the default filial. It passes no preset remaining value, so
					// carregaDadosFatura queries it and rejects a fatura with nothing left.
					public void focusLost(FocusEvent e) {
						if(Funcoes.textoVazio(textFatura)){
							faturaAux = null;
							preencheDadosFatura();
						}else{
							carregaDadosFatura(Variaveis.filialPadrao,textFatura.getText(),null);
						}
					}
				}
		);

		textFaturar.addFocusListener(
				new FocusAdapter(){
					public void focusLost(FocusEvent e) {
						atualizaValorDiferenca();
					}
				}
		);

		tableFaturas.addKeyListener(
				new KeyAdapter(){
					// Delete removes the selected row and recomputes both footer values from the
					// rows that are left.
					public void keyPressed(KeyEvent e) {
						if(e.getKeyCode() == KeyEvent.VK_DELETE){
							int row = tableFaturas.getSelectedRow();
							if(row > -1){
								modeloFaturas.removeLine(row);
								atualizaTotalFaturar();
								atualizaRestanteFaturar();
								ScreenUtil.requisitarFoco(textFatura);
							}
						}
					}
				}
		);

		tableFaturas.getSelectionModel().addListSelectionListener(
				new ListSelectionListener(){
					@Override
					public void valueChanged(ListSelectionEvent e) {
						int row = tableFaturas.getSelectedRow();
						if(row > -1){

							JanelaPreviaFaturamento janelaPrevia = (JanelaPreviaFaturamento) modeloFaturas.getValueAt(row, COLUNA_JANELA_PREVIA);
							int codigoFatura = Integer.parseInt(modeloFaturas.getValueAt(row, COLUNA_CODIGO_FATURA).toString());
							double
							valorRestante = Double.parseDouble(Funcoes.limpaDecimal(modeloFaturas.getValueAt(row, COLUNA_VALOR_RESTANTE).toString())),
							valorFaturar = Double.parseDouble(Funcoes.limpaDecimal(modeloFaturas.getValueAt(row, COLUNA_VALOR_FATURAR).toString()));

							if(janelaPrevia!= null){
								apresentaPanelPrevias(janelaPrevia, codigoFatura, (valorRestante-valorFaturar));
							}
						}else{
							apresentaPanelPrevias(null, 0,0);
						}
					}
				}
		);

		montaPanelFaturas();

		/* PROPRIEDADES DA JANELA */

		setResizable(false);

		// The taller window leaves room for the 200-pixel prévias panel, which is only added when
		// prévias are enabled.
		if(ParametrosGerais.isGerarPreviasFaturamento()){
			setSize(820, 500);
		}else{
			setSize(820,300);
		}
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textFatura);
	}

	private void montaPanelFaturas() {

		panelFaturas.setBorder(new TitledBorder("Faturas"));
		panelFaturas.add(scrollFaturas,BorderLayout.CENTER);
		if(ParametrosGerais.isGerarPreviasFaturamento()){
			panelFaturas.add(panelPrevias,BorderLayout.SOUTH);
			montaPanelPrevias();
		}
	}

	/**
	 * The prévias panel starts hidden and only appears when a row with a prévias window is
	 * selected.
	 */
	private void montaPanelPrevias() {
		panelPrevias.setPreferredSize(new Dimension(20,200));
		panelPrevias.setMinimumSize(new Dimension(20,200));
		panelPrevias.setVisible(false);
	}

	/**
	 * Does nothing when prévias are disabled. Otherwise it empties the panel and embeds the given
	 * window's central panel in it, or hides the panel for null. It then revalidates the table
	 * panel so the layout reflows.
	 */
	private void apresentaPanelPrevias(JanelaPreviaFaturamento janelaPrevia, int codigoFatura, double valor){
		if(!ParametrosGerais.isGerarPreviasFaturamento()){
			return;
		}
		panelPrevias.removeAll();
		if(janelaPrevia!= null){
			panelPrevias.setBorder(new TitledBorder("Prévias da fatura "+codigoFatura+" - VALOR DAS PRÉVIAS = " +Funcoes.formataDecimal(valor)));
			JPanel painelCentral = janelaPrevia.getPanelCentral();
			panelPrevias.add(painelCentral,BorderLayout.CENTER);
			panelPrevias.setVisible(true);
			painelCentral.repaint();
		}else{
			panelPrevias.setVisible(false);
		}
		panelFaturas.revalidate();
	}

	/**
	 * Resets the footer to the full subtotal as remaining and zero billed, then adds one row per
	 * existing association and recomputes both footer values from those rows.
	 */
	private void preencheDadosNota(Set<FaturaNotaFiscalBean> listaFaturas){

		if(notaBean == null){
			return;
		}

		labelVlrNota.setText(Funcoes.formataDecimal(notaBean.getSubTotal().doubleValue()));
		labelVlrRestanteFaturar.setText(Funcoes.formataDecimal(notaBean.getSubTotal().doubleValue()));
		labelVlrTotalFaturar.setText(Funcoes.formataDecimal(0));

		if(listaFaturas != null){
			FaturaService serviceFatura = new FaturaService();
			for(FaturaNotaFiscalBean fatura : listaFaturas){
				BigDecimal restante = BigDecimal.ZERO;
				// An association already linked to a nota fiscal gets its remaining from the
				// service plus its own billed value, so the row shows what remained before this
				// share. For example, 300,00 left plus 700,00 billed gives 1000,00. If the query
				// fails, the remaining counts only the billed value.
				if(fatura.getNotaFiscal() != null){

					try{
						restante = serviceFatura.getValorRestanteFatura(fatura.getFilial().getCodigo().toString(),fatura.getFatura().getCodigo().toString());
					}catch(SQLException e){
						ErrorLogger.mostraMensagem(this,"Não foi possível buscar o valor restante da fatura.\n"+e.getMessage(),e.getStackTrace());
					}

					restante = restante.add(new BigDecimal(""+fatura.getValorFatura()));
				}else{
					// An association not yet linked to a note uses the remaining value stored on
					// its fatura.
					restante = fatura.getFatura().getValorRestanteFaturar();
				}


				JanelaPreviaFaturamento janelaPrevia = null;
				// Only faturas with something left get a prévias window, built for the share left
				// over after the value billed on this note.
				if(restante.doubleValue()>0){
					janelaPrevia = JanelaPreviaFaturamento.getInstancia(this, fatura.getFatura().getCodigo(), fatura.getFatura().getConvenio().getCodigo(), (restante.doubleValue() - fatura.getValorFatura().doubleValue()));
					janelaPrevia.setListaPrevias(fatura.getListaPrevias());
					janelaPrevia.setFormaPagamento(fatura.getFormaPagamento());
					janelaPrevia.setServico(fatura.getServico());
				}

				modeloFaturas.addLine(new Object[] {
						fatura.getFatura().getCodigo(),
						fatura.getFatura().getConvenio().getFantasia(),
						Funcoes.formataDecimal((fatura.getFatura().getValorTotal().doubleValue()+(fatura.getFatura().getValorTotalMateriais().doubleValue()))),
						Funcoes.formataDecimal(restante.doubleValue()),
						Funcoes.formataDecimal(fatura.getValorFatura().doubleValue()),
						Funcoes.formataDecimal(restante.doubleValue()-fatura.getValorFatura().doubleValue()),
						fatura.getFatura(),
						janelaPrevia});
			}
		}

		atualizaTotalFaturar();
		atualizaRestanteFaturar();
	}

	private void setTamanho(JComponent comp, Dimension dim){
		comp.setPreferredSize(dim);
		comp.setMinimumSize(dim);
	}

	/**
	 * The base class handles its own buttons first; then this dialog's two buttons are dispatched.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		if(e.getSource() == buttonBuscaFatura){
			pesquisaFaturas();

		}else if(e.getSource() == buttonOkFatura){
			adicionaFatura();
		}
	}

	/**
	 * Opens the fatura search filtered to the note's convênio. The search's remaining value is
	 * passed on, so carregaDadosFatura uses it instead of querying and skips the zero check.
	 */
	private void pesquisaFaturas(){
		Hashtable fatura = new FaturaService().pesquisaFaturasConvenio(this, notaBean.getConvenio().getCodigo().toString(),notaBean.getConvenio().getFantasia());

		if(fatura!=null){
			carregaDadosFatura(Variaveis.filialPadrao, fatura.get("codigo").toString(),new BigDecimal(""+Funcoes.limpaDecimal(fatura.get("valorrestante").toString())));
		}else{
			faturaAux = null;
		}
	}

	/**
	 * Loads the fatura and rejects it, with a warning and faturaAux set to null, in this order:
	 * wrong convênio, cancelled, not conferred, or (only when no remaining value was given)
	 * nothing left. preencheDadosFatura then either fills the entry line or clears it.
	 */
	private void carregaDadosFatura(String codigoFilial, String codigoFatura, BigDecimal valorRestante){
		try{
			faturaAux = (FaturaVO) new FaturaService().getVO(codigoFilial, codigoFatura);
			if(faturaAux!=null){
				if(faturaAux.getConvenio().getCodigo().intValue() != notaBean.getConvenio().getCodigo().intValue()){
					Funcoes.mensagem(this, "A fatura não pertence ao convênio \""+notaBean.getConvenio().getFantasia()+"\".", Funcoes.MENSAGEM_AVISO);
					faturaAux = null;
				}else if(faturaAux.getDataCancelamento() != null){
					Funcoes.mensagem(this, "A fatura foi cancelada.", Funcoes.MENSAGEM_AVISO);
					faturaAux = null;
				}else if(faturaAux.getDataConferencia() == null){
					Funcoes.mensagem(this, "A fatura não foi conferida.", Funcoes.MENSAGEM_AVISO);
					faturaAux = null;
				}else if(valorRestante != null){
					faturaAux.setValorRestanteFaturar(valorRestante);
				}else{
					valorRestante = new FaturaService().getValorRestanteFatura(codigoFilial, codigoFatura);
					if(valorRestante.doubleValue() == 0){
						Funcoes.mensagem(this, "A fatura não possui valor restante.", Funcoes.MENSAGEM_AVISO);
						faturaAux = null;
					}else{
						faturaAux.setValorRestanteFaturar(valorRestante);
					}
				}
			}

			preencheDadosFatura();

		}catch(Exception e) {
			faturaAux = null;

			ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da fatura.\n"+e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * With no fatura it clears the entry line. Otherwise it suggests billing the smaller of the
	 * fatura's remaining and the note's remaining. For example, a note remaining of 500,00 and a
	 * fatura remaining of 800,00 suggest 500,00 with 300,00 difference.
	 */
	private void preencheDadosFatura() {
		if(faturaAux == null){
			textFatura.clear();
			labelDescConvenio.setText("");
			labelVlrTotalFatura.setText("");
			labelVlrRestanteFatura.setText("");
			textFaturar.clear();
			labelVlrDiferenca.setText("");
		}else{

			// The note's remaining is read from the footer label text, so the footer must be up to
			// date before a fatura is loaded.
			double
			restanteNota = Double.parseDouble(Funcoes.limpaDecimal(labelVlrRestanteFaturar.getText())),
			restanteFatura = faturaAux.getValorRestanteFaturar().doubleValue(),
			valorFaturar =  (restanteFatura < restanteNota) ? restanteFatura : restanteNota;

			textFatura.setText(faturaAux.getCodigo().toString());
			labelDescConvenio.setText(faturaAux.getConvenio().getFantasia());
			labelVlrTotalFatura.setText(Funcoes.formataDecimal(faturaAux.getValorTotalExames().doubleValue()+faturaAux.getValorTotalMateriais().doubleValue()));
			labelVlrRestanteFatura.setText(Funcoes.formataDecimal(faturaAux.getValorRestanteFaturar().doubleValue()));
			textFaturar.setText(Funcoes.formataDecimal(valorFaturar));
			labelVlrDiferenca.setText(Funcoes.formataDecimal(faturaAux.getValorRestanteFaturar().doubleValue()-valorFaturar));
		}
	}

	/**
	 * Validates in order: a fatura is loaded, a value is entered, it is non-zero, it does not
	 * exceed the fatura's remaining, the new total does not exceed the subtotal, and the fatura is
	 * not already listed. Each failure warns and refocuses the field to correct.
	 */
	private void adicionaFatura(){

		if(faturaAux == null){
			Funcoes.mensagem(this, "A fatura deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFatura);
			textFaturar.selectAll();
			return;
		}

		if(Funcoes.textoVazio(textFaturar)){
			Funcoes.mensagem(this, "O valor a faturar deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFaturar);
			textFaturar.selectAll();
			return;
		}

		// Unlike the table values, this text is parsed directly without limpaDecimal.
		double valorFaturar = Double.valueOf(textFaturar.getText());

		if(valorFaturar==0){
			Funcoes.mensagem(this, "O valor a faturar deve ser maior que zero.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFaturar);
			textFaturar.selectAll();
			return;
		}

		if(valorFaturar > faturaAux.getValorRestanteFaturar().doubleValue()){
			Funcoes.mensagem(this, "O valor a faturar deve ser menor ou igual ao valor restante da fatura.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFaturar);
			textFaturar.selectAll();
			return;
		}

		// Sum of all rows plus this value, used to check that the note's subtotal is not exceeded.
		Double totalFaturarNovo = getTotalFaturar(valorFaturar); 

		// Compared in rounded cents, so floating-point noise below half a cent does not block a
		// value that exactly fills the note. For example, 600,00 plus 400,004 rounds to 100000
		// cents against a 1000,00 subtotal and passes.
		if(Math.round(totalFaturarNovo.doubleValue()*100) > Math.round(notaBean.getSubTotal().doubleValue()*100)){
			Double totalFaturar = getTotalFaturar(null);
			Double restante = notaBean.getSubTotal() - totalFaturar;
			Funcoes.mensagem(this, "O valor total a faturar ultrapassará o valor bruto da nota.\nValor restante a faturar é: R$ "+Funcoes.formataDecimal(restante.doubleValue())+".", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFaturar);
			textFaturar.selectAll();
			return;
		}

		// Runs after the value checks, so a duplicate is reported only once the value itself is
		// acceptable.
		if(verificaFaturaAdicionada()){
			Funcoes.mensagem(this, "A fatura já foi adicionada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFatura);
			textFatura.selectAll();
			return;
		}


		JanelaPreviaFaturamento janelaPrevia = null;

		// A prévias window is created only for a partial billing, sized to the fatura's remaining
		// minus this value. A fatura billed in full gets none.
		if(valorFaturar < faturaAux.getValorRestanteFaturar().doubleValue()){
			janelaPrevia = JanelaPreviaFaturamento.getInstancia(this, faturaAux.getCodigo(), faturaAux.getConvenio().getCodigo(), (faturaAux.getValorRestanteFaturar().doubleValue() - valorFaturar));
		}

		modeloFaturas.addLine(new Object[] {
				faturaAux.getCodigo(),
				faturaAux.getConvenio().getFantasia(),
				Funcoes.formataDecimal((faturaAux.getValorTotal().doubleValue()+faturaAux.getValorTotalMateriais().doubleValue())),
				Funcoes.formataDecimal(faturaAux.getValorRestanteFaturar().doubleValue()),
				Funcoes.formataDecimal(valorFaturar),
				Funcoes.formataDecimal(faturaAux.getValorRestanteFaturar().doubleValue()-valorFaturar),
				faturaAux,
				janelaPrevia});

		// Clearing faturaAux before preencheDadosFatura empties the entry line for the next
		// fatura.
		faturaAux = null;
		preencheDadosFatura();
		atualizaTotalFaturar();
		atualizaRestanteFaturar();
		ScreenUtil.requisitarFoco(textFatura);
	}

	/**
	 * Matches by fatura code only, ignoring filial, against the FaturaVO stored in each row.
	 */
	private boolean verificaFaturaAdicionada(){
		if(faturaAux == null){
			return false;
		}else{
			for(int i=0; i<modeloFaturas.getRowCount(); i++){

				FaturaVO fatura = (FaturaVO) modeloFaturas.getValueAt(i, COLUNA_OBJETO_FATURA);

				if(fatura != null && fatura.getCodigo().intValue() == faturaAux.getCodigo().intValue()){
					return true;
				}
			}
		}
		return false;
	}

	private void atualizaTotalFaturar(){
		Double totalFaturar = getTotalFaturar(null);
		labelVlrTotalFaturar.setText(Funcoes.formataDecimal(totalFaturar.doubleValue()));
	}

	private void atualizaRestanteFaturar(){
		Double restanteFaturar = getRestanteFaturar(null);
		labelVlrRestanteFaturar.setText(Funcoes.formataDecimal(restanteFaturar.doubleValue()));
	}

	/**
	 * Sums the "Valor Faturar" column by stripping formatting from each cell's text and parsing
	 * it, then adds valorAdicionando when it is not null. The footer, the add check and acaoOk all
	 * rely on this sum.
	 */
	private Double getTotalFaturar(Double valorAdicionando){
		Double totalFaturar = 0.0;
		for(int i=0;i<modeloFaturas.getRowCount();i++){
			double valorFaturar = Double.parseDouble(Funcoes.limpaDecimal(modeloFaturas.getValueAt(i, COLUNA_VALOR_FATURAR).toString()));
			totalFaturar += valorFaturar;
		}

		if(valorAdicionando != null){
			totalFaturar += valorAdicionando;
		}

		return totalFaturar;
	}

	/**
	 * Returns the note's subtotal minus the billed sum (plus valorAdicionando when given). It can
	 * go negative if rows exceed the subtotal.
	 */
	private Double getRestanteFaturar(Double valorAdicionando){
		Double restanteFaturar = 0.0;
		for(int i=0;i<modeloFaturas.getRowCount();i++){
			double valorFaturar = Double.parseDouble(Funcoes.limpaDecimal(modeloFaturas.getValueAt(i, COLUNA_VALOR_FATURAR).toString()));
			restanteFaturar += valorFaturar;
		}

		if(valorAdicionando != null){
			restanteFaturar += valorAdicionando;
		}

		return notaBean.getSubTotal() - restanteFaturar;
	}

	/**
	 * Updates the difference shown in the entry line after the value to bill is edited. The
	 * remaining is read from its formatted label and the entered value from the raw text.
	 */
	private void atualizaValorDiferenca(){
		// só calcula quando há valor restante e valor a faturar preenchidos
		if(!Funcoes.textoVazio(labelVlrRestanteFatura.getText()) && !Funcoes.textoVazio(textFaturar)){
			double valorRestante = Double.parseDouble(Funcoes.limpaDecimal(labelVlrRestanteFatura.getText())),valorFatura = Double.parseDouble(textFaturar.getText());
			labelVlrDiferenca.setText(Funcoes.formataDecimal(valorRestante-valorFatura));
		}
	}

	/**
	 * Accepts only when the rows add up to the subtotal in cents and, with prévias enabled, every
	 * partially billed row has a prévias window whose list is not null.
	 */
	protected boolean acaoOk(){

		Double totalFaturar = getTotalFaturar(null);
		Double valorBrutoNota = notaBean.getSubTotal(); 

		// Both sides are compared in cents, so they only match when the rows add up exactly to
		// the note's gross value at two-decimal precision.
		if(Math.round(totalFaturar.doubleValue()*100) != Math.round(valorBrutoNota.doubleValue()*100)){
			Funcoes.mensagem(this, "O valor a faturar deve ser igual ao valor bruto da nota fiscal.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFatura);
			return false;
		}

		if(ParametrosGerais.isGerarPreviasFaturamento()){
			for(int i=0;i<modeloFaturas.getRowCount();i++){
				int codigoFatura = Integer.parseInt(modeloFaturas.getValueAt(i, COLUNA_CODIGO_FATURA).toString());
				double 
				valorRestante = Double.parseDouble(Funcoes.limpaDecimal(modeloFaturas.getValueAt(i, COLUNA_VALOR_RESTANTE).toString())),
				valorFaturar = Double.parseDouble(Funcoes.limpaDecimal(modeloFaturas.getValueAt(i, COLUNA_VALOR_FATURAR).toString()));

				// A fully billed row needs no prévias; only a row leaving part of the fatura open
				// must have them.
				if(valorFaturar < valorRestante){
					JanelaPreviaFaturamento janelaPrevia = (JanelaPreviaFaturamento) modeloFaturas.getValueAt(i, COLUNA_JANELA_PREVIA);

					if(janelaPrevia == null || janelaPrevia.getListaPrevias() == null){
						Funcoes.mensagem(this, "As prévias de faturamento devem ser geradas para a fatura "+codigoFatura+".", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(tableFaturas);
						// Selecting the offending row fires the selection listener, which shows
						// that row's prévias panel.
						tableFaturas.getSelectionModel().setSelectionInterval(i,i);
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Rebuilds one bean per row, with the note's filial, the row's FaturaVO and the billed value
	 * parsed back from the formatted column. Payment form, service and prévias list are copied
	 * only when the row has a prévias window.
	 */
	public Set<FaturaNotaFiscalBean> getFaturasAssociadas(){
		Set<FaturaNotaFiscalBean> listaFaturas = new HashSet<FaturaNotaFiscalBean>();
		for(int i=0; i<modeloFaturas.getRowCount(); i++){

			JanelaPreviaFaturamento janelaPrevia = (JanelaPreviaFaturamento) modeloFaturas.getValueAt(i, COLUNA_JANELA_PREVIA);

			FaturaNotaFiscalBean fatura = new FaturaNotaFiscalBean();
			fatura.setFilial(notaBean.getFilial());
			fatura.setFatura((FaturaVO) modeloFaturas.getValueAt(i,COLUNA_OBJETO_FATURA));
			fatura.setValorFatura(Double.parseDouble(Funcoes.limpaDecimal(modeloFaturas.getValueAt(i, COLUNA_VALOR_FATURAR).toString())));
			if(janelaPrevia!=null){
				fatura.setFormaPagamento(janelaPrevia.getFormaPagamento());
				fatura.setServico(janelaPrevia.getServico());

				ArrayList<ReceberPagarBean> listaPrevias = null;
				if(janelaPrevia!=null){
					listaPrevias = janelaPrevia.getListaPrevias();
				}
				fatura.setListaPrevias(listaPrevias);
			}
			listaFaturas.add(fatura);
		}
		return listaFaturas;
	}
}
