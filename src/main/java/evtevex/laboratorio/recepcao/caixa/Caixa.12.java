package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.ContrassenhaDesconto;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.xml.XMLStringBuilder;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Payment screen for one request. It keeps the totals, the list of earlier payments, and the extra
 * fields shown for each payment type.
 */
public class Caixa extends FrmPadrao {

	boolean isCaixaAlterado = false;

	private String valorDescontoAnterior = "";
	private String valorDescontoPercentualAnterior = "";
	private String valorAcrescimoAnterior = "";
	private String valorPercentualAcrescimoAnterior = "";


	private CaixaService service ;
	public BigDecimal valorMateriais = BigDecimal.ZERO;
	public BigDecimal valorDesconto = BigDecimal.ZERO;
	private BigDecimal subTotal = BigDecimal.ZERO;
	private BigDecimal valorAcrescimo = BigDecimal.ZERO;
	private BigDecimal total = BigDecimal.ZERO;
	public BigDecimal restante = BigDecimal.ZERO;
	private BigDecimal troco =  BigDecimal.ZERO;
	private BigDecimal totalPago = BigDecimal.ZERO;
	/**
	 * Precision and rounding are read once, when the object is built. Later changes to the general
	 * parameters do not reach an existing instance.
	 */
	private int casas = ParametrosGerais.getCasasPrecoExame();
	private RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
	/**
	 * Starts as the default branch until setCodigoFilial is called.
	 */
	private String codigoFilial = Variaveis.filialPadrao;
	private int codigoRequisicao = -1;
	private boolean ok = false;
	private String nomePaciente = null;
	private String cpfPaciente = null;
	private Integer codPaciente = null;
	private DadosConvenios convenio;
	private XMLStringBuilder xmlLog = new XMLStringBuilder();

	public JComboBox comboRepasse = new JComboBox<>();
	public TTextField textData;
	public TTextField textHora;
	public TTextField textNomePagador;
	public JLabel labelCpfPagador;
	public TTextFieldCPF textCpfPagador;
	public TTextField textPercentualDesconto;
	public TTextField textDesconto;
	public TTextField textPercentualAcrescimo;
	public TTextField textAcrescimo;
	public TTextField textValorPago;
	public JPanel panelInformacoes;
	public JLabel labelBanco;
	public JLabel labelAgencia;
	public JLabel labelContaCorrente;
	public JLabel labelDataPreDatado;
	public JButton buttonDataPreDatado;
	public JLabel labelConvenioRepasse;
	public JLabel labelGuia;
	public JLabel labelGuiaPrincipal;
	public JLabel labelMatricula;
	public JLabel labelPlano;
	public JLabel labelValidadeGuia;
	public JLabel labelValidadeCarteira;
	public TTextField textBanco;
	public TTextField textAgencia;
	public TTextField textContaCorrente;
	public TTextField textDataPreDatado;
	public TTextField textGuia;
	public TTextField textGuiaPrincipal;
	public TTextField textMatricula;
	public TTextField textPlano;
	public TTextField textValidadeGuia;
	public TTextField textValidadeCarteira;
	public JCheckBox checkDeveGuia;
	public JButton buttonValidadeGuia;
	public JButton buttonValidadeCarteira;
	public JButton buttonAdicionar;
	public DefaultListModel modeloListaAnteriores = new DefaultListModel<>();

	public BigDecimal getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(BigDecimal subTotal) {
		this.subTotal = subTotal;
	}

	/**
	 * Discount and surcharge are zeroed and locked before the totals are recalculated, so these
	 * payments never carry adjustments.
	 */
	private void montaRepasse(){
		textDesconto.setText(Funcoes.formataDecimal(0));
		textPercentualDesconto.setText(Funcoes.formataDecimal(0));
		textAcrescimo.setText(Funcoes.formataDecimal(0));
		textPercentualAcrescimo.setText(Funcoes.formataDecimal(0));

		textDesconto.setEnabled(false);
		textPercentualDesconto.setEnabled(false);
		textAcrescimo.setEnabled(false);
		textPercentualAcrescimo.setEnabled(false);
		
		valorAcrescimo = BigDecimal.ZERO;
		valorDesconto = BigDecimal.ZERO;
		
		recalculaValores();

		panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(labelConvenioRepasse, c);
		c.gridx++;
		c.gridwidth = 2;
		panelInformacoes.add(comboRepasse, c);
		c.gridx += 2;
		c.gridwidth = 1;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(labelPlano, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textPlano, c);
		c.gridy++;
		c.gridx = 0;
		panelInformacoes.add(labelValidadeGuia, c);
		c.gridx++;
		panelInformacoes.add(textValidadeGuia, c);
		c.gridx++;
		panelInformacoes.add(buttonValidadeGuia, c);
		c.gridx++;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(labelGuia, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textGuia, c);
		c.gridy++;
		c.gridx = 0;
		panelInformacoes.add(labelValidadeCarteira, c);
		c.gridx++;
		panelInformacoes.add(textValidadeCarteira, c);
		c.gridx++;
		panelInformacoes.add(buttonValidadeCarteira, c);
		c.gridx++;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(labelGuiaPrincipal, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textGuiaPrincipal, c);
		c.gridy++;
		c.gridx = 0;
		panelInformacoes.add(labelMatricula, c);
		c.gridx++;
		c.gridwidth = 2;
		panelInformacoes.add(textMatricula, c);
		c.gridx += 2;
		c.insets = new Insets(0, 15, 0, 0);
		panelInformacoes.add(checkDeveGuia, c);
		c.gridx += 2;
		panelInformacoes.add(buttonAdicionar, c);
		c.gridx++;
		c.weightx = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// This empty filler takes all the extra width, which keeps the other components packed to
		// the left.
		panelInformacoes.add(new JLabel(), c);
		
		// Runs after the panel is built, since it may read the plan fields just added.
		verificaMudancaPlanoCategoria();
	}

	/**
	 * Builds the deposit layout: bank, branch and account on row 0, and the post-dated date on row
	 * 1.
	 */
	private void montaDeposito(){
		panelInformacoes.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(labelBanco, c);
		c.gridx++;
		panelInformacoes.add(textBanco, c);
		c.gridx++;
		c.insets = new Insets(0, 20, 0, 0);
		panelInformacoes.add(labelAgencia, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textAgencia, c);
		c.gridx++;
		c.insets = new Insets(0, 20, 0, 0);
		panelInformacoes.add(labelContaCorrente, c);
		c.gridx++;
		c.insets = new Insets(0, 0, 0, 0);
		panelInformacoes.add(textContaCorrente, c);
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelInformacoes.add(labelDataPreDatado, c);
		c.gridx++;
		panelInformacoes.add(textDataPreDatado, c);
		// The date button shares the text field's cell. The 90-pixel left inset places it past the
		// field instead of on top of it.
		c.insets = new Insets(0, 90, 0, 0);
		// A new button is created on every call, so the listener below is attached only to this
		// instance.
		buttonDataPreDatado = new JButton("");
		panelInformacoes.add(buttonDataPreDatado, c);

		montaBotaoData(buttonDataPreDatado);

		buttonDataPreDatado.addActionListener(action -> {
			// After the date picker closes, focus goes back to the date field so typing can
			// continue.
			Funcoes.mostraData(textDataPreDatado, buttonDataPreDatado, panelInformacoes, true);
			ScreenUtil.requisitarFoco(textDataPreDatado);
		});

		// With weightx 1 and EAST anchor, the add button is pushed to the far right of row 1.
		c.gridx += 4;
		c.insets = new Insets(0, 20, 0, 0);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		panelInformacoes.add(buttonAdicionar, c);
	}

	/**
	 * Returns the payment type with the latest dataHora, or null when the list is empty. On equal
	 * timestamps the earlier entry wins. Null entries after the first are skipped, but the first
	 * entry is dereferenced directly.
	 */
	public String getTipoUltimoPagamento() {
		Pagamento pgto = null;
		if (modeloListaAnteriores.getSize() > 0) {
			// Obtém o primeiro
			pgto = (Pagamento) modeloListaAnteriores.get(0);
			// Verifica com os demais
			for (int i = 1; i < modeloListaAnteriores.getSize(); i++) {
				Pagamento aux = (Pagamento) modeloListaAnteriores.get(i);
				if (aux != null) {
					// Compara data e hora dos pagamentos
					if (aux.dataHora.compareTo(pgto.dataHora) > 0) {
						// O mais atual será o retornado
						pgto = aux;
					}
				}
			}
		}
		return pgto != null ? pgto.tipoPagamento : null;
	}

	public void setDadosPagador(Integer codigo, String nome, String cpf) {
		this.nomePaciente = nome;
		this.cpfPaciente = cpf;
		this.codPaciente = codigo;

		try {
			// The CPF field is hidden only when the patient is a legal entity and the default
			// branch type is "A". In every other case it is shown.
			if (pacientePessoaJuridica(codigo) && Variaveis.tipoFilialPadrao.equals("A")){
				labelCpfPagador.setVisible(false);
				textCpfPagador.setVisible(false);
			}else{
				labelCpfPagador.setVisible(true);
				textCpfPagador.setVisible(true);
			}
			
			// A blank CPF, or one with no digits, leaves the field's current text untouched. A
			// blank name does the same for the name field.
			if (!Funcoes.textoVazio(cpf) && Funcoes.temNumero(cpf))
				textCpfPagador.setText(cpf);

			if (!Funcoes.textoVazio(nome))
				textNomePagador.setText(nome);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A pending payment is added only when something is still owed and a paid value has been
	 * typed.
	 */
	public void validarFinalizar() {
		if (getValorRestante() > 0 && !Funcoes.textoVazio(textValorPago)) {
			service.adicionaPagamento(false);
		}
	}

	public String getLogXml(){
		return xmlLog.getXML();
	}
	
	/**
	 * Returns true when the agreement's minimum percentage is already paid. Otherwise it asks for
	 * a countersign. Only a dialog result of 2 returns false and puts focus back on the paid-value
	 * field; any other result lets the request through.
	 */
	public boolean getvalidarPagamentoMinimo(MedicoVO medicoVO) throws Exception
	{
		
		if (calcularPercentualPagamento()) {
			return true;
		}else{
			ContrasSenhaRequisicaoVO contrassenhaRequisicaoVO = criarContrassenhaRequisicao(medicoVO);
			String senha =  ContrassenhaDesconto.gerarSenhaPagamentoMinimo(contrassenhaRequisicaoVO);
			
			// The cast to int drops the fraction from the message, so 33.5 is shown as 33%.
			String mensagem = "O convênio exige o pagamento de " + (int)convenio.getPercentualPagamentoMinimoRequisicao()+ "% do total a pagar da requisição.";
			String mensagem2 = "<html>Para liberar o cadastro da requisição sem o pagamento mínimo, informe a contrassenha."	+ "</html>";
			String[] mensagens = { mensagem, mensagem2 };
			
			ContrassenhaDesconto.pedirContraSenha(getTopLevelAncestor(), senha ,"Contrassenha de pagamento mínimo", mensagens);
			int ok = ContrassenhaDesconto.isOk();

			if (ok == 2) {
				ScreenUtil.requisitarFoco(this.textValorPago);
				return false;
			}
			return true;
		}
		
		
	}
	
	private ContrasSenhaRequisicaoVO criarContrassenhaRequisicao(MedicoVO  medicoVO) {
		ContrasSenhaRequisicaoVO contrassenhaRequisicaoVO = new ContrasSenhaRequisicaoVO();
		FilialVO filialVO = new FilialVO();
		// Integer.valueOf throws NumberFormatException if the branch code is not numeric.
		filialVO.setCodigo(Integer.valueOf(codigoFilial));
		contrassenhaRequisicaoVO.setFilial(filialVO );
		contrassenhaRequisicaoVO.setMedico(medicoVO);
		
		PacienteVO pacienteVO = new PacienteVO();
		pacienteVO.setCodigo(codPaciente);
		contrassenhaRequisicaoVO.setPaciente(pacienteVO);
		
		ConvenioVO convenioVO = new ConvenioVO();
		convenioVO.setCodigo(convenio.getCodigo());
		convenioVO.setPercValorMinimoRequisicao(convenio.getPercentualPagamentoMinimoRequisicao());
		contrassenhaRequisicaoVO.setConvenio(convenioVO);
		
		UsuarioVO usuarioVO = new UsuarioVO();
		usuarioVO.setCodigo(Variaveis.login);
		contrassenhaRequisicaoVO.setUsuario(usuarioVO);
		
		// The amount paid so far is total minus what remains. For example, total 150.00 with 40.00
		// remaining sends 110.00.
		contrassenhaRequisicaoVO.setValorPago(total.subtract(restante).doubleValue());
		contrassenhaRequisicaoVO.setValorTotalRequisicao(total.doubleValue());
		return contrassenhaRequisicaoVO;
	}


	private boolean calcularPercentualPagamento() {
		double valorPago = getValorRecebido();
		// compareTo is used rather than equals so that zero at any scale (0, 0.0, 0.00) counts as
		// zero. A zero subtotal skips the division and always passes.
		if (subTotal.compareTo(new BigDecimal("0.00")) != 0) {
			// Percentage paid is received × 100 / subtotal, at `casas` places with the configured
			// rounding. For example, subtotal 200.00 and 50.00 received give 25.00, which fails a
			// 30% minimum. The values go through String.valueOf so the double's binary expansion
			// is not carried into the BigDecimal.
			BigDecimal percentualPago = (new BigDecimal(String.valueOf(valorPago)).setScale(casas,round)).multiply(new BigDecimal(100).setScale(casas, round)).divide(subTotal.setScale(casas, round),round).setScale(casas, round);
			
			BigDecimal valorMinimo = new BigDecimal(String.valueOf(convenio.getPercentualPagamentoMinimoRequisicao())).setScale(casas, round);	
			
			if (percentualPago.compareTo(valorMinimo) >= 0) {
				return true;
			}
			else
				return false;
	   }
		else{
			return true;
		}
	}


	/**
	 * The total is rounded to two places before the zero test. When it is zero, subtotal −
	 * (received + discount) is computed, and a zero or negative result is returned as 0.0.
	 */
	public double getValorRestante() {
		Double aux = new BigDecimal(String.valueOf(getValorTotal())).setScale(2, round).doubleValue();
		if (service.isZero(aux)) {
			Double aux2 = new BigDecimal(String.valueOf(getSubTotal())).subtract(new BigDecimal(String.valueOf(getValorRecebido())).add(new BigDecimal(getValorDesconto()))).setScale(2, round).doubleValue();
			if (aux2.doubleValue() == 0 || aux2 < 0) {
				aux2 = 0.0;
				return aux2;
			}
		}

		return aux;
	}

	public void limparPagamentosEstornados() {
		if(!service.getPagamentosEstornados().isEmpty()) {
			service.getPagamentosEstornados().clear();
		}
	}

	public void atualizaValoresCaixa (double pValAcrescimo, double pValDesconto, BigDecimal pPercentualAcrescimo, double pValMat) {
		setValorAcrescimo(pValAcrescimo);
		setValorDesconto(pValDesconto);
		setValorPercentualAcrescimo(pPercentualAcrescimo);
		setValorMateriais(pValMat);

		// Marca todos os pagamentos da lista como não salvos no banco.
		for (int i = 0; i < modeloListaAnteriores.getSize(); i++)
			((Pagamento) modeloListaAnteriores.get(i)).setSalvo(false);

		// Atualiza data e hora
		textData.setText(Funcoes.formataData(new Date()));
		textHora.setText(Funcoes.formataHora(new Date(), false));
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String pCodFilial) {
		this.codigoFilial = pCodFilial;		
	}

	public Integer getCodPaciente() {
		return codPaciente;
	}

	public void setCodPaciente (Integer pCodPaciente){
		this.codPaciente = pCodPaciente;
	}

	public DadosConvenios getConvenio() {
		return convenio;
	}

	public void setConvenio (DadosConvenios pConvenio){
		this.convenio = pConvenio;
	}

	public void setCodigoRequisicao(int cod) {
		codigoRequisicao = cod;
	}

	public BigDecimal getTotalPago() {
		return totalPago;
	}

	public void setTotalPago(BigDecimal totalPago) {
		this.totalPago = totalPago;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public BigDecimal getTroco() {
		return troco;
	}

	public void setTroco(BigDecimal troco) {
		this.troco = troco;
	}

	public boolean getCaixaAlterado() {
		return isCaixaAlterado;
	}

	public String getValorDescontoAnterior() {
		return valorDescontoAnterior;
	}

	public void setValorDescontoAnterior(String valorDescontoAnterior) {
		this.valorDescontoAnterior = valorDescontoAnterior;
	}

	public String getValorDescontoPercentualAnterior() {
		return valorDescontoPercentualAnterior;
	}

	public void setValorDescontoPercentualAnterior(String valorDescontoPercentualAnterior) {
		this.valorDescontoPercentualAnterior = valorDescontoPercentualAnterior;
	}

	public String getValorAcrescimoAnterior() {
		return valorAcrescimoAnterior;
	}

	public void setValorAcrescimoAnterior(String valorAcrescimoAnterior) {
		this.valorAcrescimoAnterior = valorAcrescimoAnterior;
	}

	public String getValorPercentualAcrescimoAnterior() {
		return valorPercentualAcrescimoAnterior;
	}

	public void setValorPercentualAcrescimoAnterior(String valorPercentualAcrescimoAnterior) {
		this.valorPercentualAcrescimoAnterior = valorPercentualAcrescimoAnterior;
	}

	public void setValorMateriais(BigDecimal valorMateriais) {
		this.valorMateriais = valorMateriais;
	}

	public void setValorAcrescimo(BigDecimal valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}
}
