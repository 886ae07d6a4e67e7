/*
 * Holds one billing requisition's patient, doctor, payer and money data, along with lists of
 * exams, payment entries, payers and invoice identifiers taken from those entries. The constructor
 * sets valorDevido to the total minus the amount paid, rounded with the scale and rounding mode
 * read from ParametrosGerais. It also creates every list, so the add methods can be called right
 * after construction. addPagamento fills four parallel invoice lists, while addPagador merges
 * payers that compare equal by summing their paid values. Equality and hash depend only on the
 * requisition code.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.ParametrosGerais;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequisicaoBasica {
	
	private Integer codigoRequisicao = null;
	private Integer codigoPaciente = null;
	private String nomePaciente = null;
	private Date dataRequisicao = null;
	private String conselhoMedico = null;
	private String crmMedico = null;
	private String ufMedico = null;
	private String nomeMedico = null;
	private String nomePagador = null;
	private String cpfPagador = null;
	private ArrayList<Integer> listaCodigoNotaFiscal = null;
	private ArrayList<Long> listaNumeroNotaFiscal = null;
	private ArrayList<Long> listaRpsNotaFiscal = null;
	private ArrayList<String> listaSerieNotaFiscal = null;
	private BigDecimal valorTotal = null;
	private BigDecimal valorDevido = null;
	/**
	 * Read once per instance at construction; every rounding in this class uses this scale and
	 * mode.
	 */
	private final int casas = ParametrosGerais.getCasasPrecoExame();
	private final RoundingMode round = ParametrosGerais.getArredondamentoPrecoExame();
	ArrayList<ExameBasico> exames = null;
	ArrayList<PagamentoBasico> pagamentos = null;
	List<PagadorBasico> pagadores = null;

	public RequisicaoBasica(
			Integer codigoRequisicao,
			Integer codigoPaciente, 
			String nomePaciente, 
			Date dataRequisicao, 
			String conselhoMedico,
			String crmMedico,
			String ufMedico,
			String nomeMedico, 
			String nomePagador, 
			String cpfPagador, 
			BigDecimal valorTotal, 
			BigDecimal valorPago) {
		this.codigoRequisicao = codigoRequisicao;
		this.codigoPaciente = codigoPaciente;
		this.nomePaciente = nomePaciente;
		this.dataRequisicao = dataRequisicao;
		this.conselhoMedico = conselhoMedico;
		this.crmMedico = crmMedico;
		this.ufMedico = ufMedico;
		this.nomeMedico = nomeMedico;
		this.nomePagador = nomePagador;
		this.cpfPagador = cpfPagador;
		// A null total becomes zero so the subtraction below cannot fail; a null paid amount is
		// treated the same way.
		this.valorTotal = valorTotal == null ? BigDecimal.ZERO : valorTotal;
		// Example: total 150 and paid 49.995 give 100.005, which becomes 100.01 if the parameters
		// give 2 places and HALF_UP.
		this.valorDevido = this.valorTotal.subtract(valorPago==null ? BigDecimal.ZERO : valorPago).setScale(casas, round);
		// Fields start null, so each of these checks passes in the constructor; afterwards the
		// lists are non-null unless a setter replaces them with null.
		if(exames==null) exames = new ArrayList<ExameBasico>();
		if(pagamentos==null) pagamentos = new ArrayList<PagamentoBasico>();
		if(pagadores==null) pagadores = new ArrayList<PagadorBasico>();
		// Anonymous subclass whose toString joins codes with ", " and no brackets, so [12, 15]
		// prints "12, 15"; it reads the outer field rather than itself, so it prints whatever list
		// the field holds at call time.
		if(listaCodigoNotaFiscal==null) listaCodigoNotaFiscal = new ArrayList<Integer>() {
			public String toString() {
				StringBuilder buf = new StringBuilder();
				for(int i=0;i<listaCodigoNotaFiscal.size();i++) {
					if(buf.length()>0) buf.append(", ");
					buf.append(listaCodigoNotaFiscal.get(i));
				}
				return buf.toString(); 
			}
		};
		// Skips null entries because addPagamento can store a null number when only the RPS is
		// present, so [null, 301] prints "301".
		if(listaNumeroNotaFiscal==null) listaNumeroNotaFiscal = new ArrayList<Long>() {
			public String toString() {
				StringBuilder buf = new StringBuilder();
				for(int i=0;i<listaNumeroNotaFiscal.size();i++) {
					if(listaNumeroNotaFiscal.get(i)==null) continue;
					if(buf.length()>0) buf.append(", ");
					buf.append(listaNumeroNotaFiscal.get(i));
				}
				return buf.toString(); 
			}
		};
		if(listaRpsNotaFiscal==null) listaRpsNotaFiscal = new ArrayList<Long>() {
			public String toString() {
				StringBuilder buf = new StringBuilder();
				for(int i=0;i<listaRpsNotaFiscal.size();i++) {
					if(listaRpsNotaFiscal.get(i)==null) continue;
					if(buf.length()>0) buf.append(", ");
					buf.append(listaRpsNotaFiscal.get(i));
				}
				return buf.toString(); 
			}
		};
		// The series list keeps the default ArrayList toString with brackets.
		if(listaSerieNotaFiscal==null) listaSerieNotaFiscal = new ArrayList<String>();
	}
	
	/**
	 * When a payer equal to the incoming one already exists, its paid value grows by the incoming
	 * one, for example 30.00 plus 20.50 gives 50.50, and pgto joins that payer's payments;
	 * otherwise the incoming payer is added as given.
	 */
	public void addPagador(PagadorBasico pagador, PagamentoBasico pgto) {
		// Runs before the search, so the back-reference is set even on a payer that ends up merged
		// and discarded.
		pagador.setRequisicao(this);
		for(int i=0;i<pagadores.size();i++) {
			if(pagador.equals(pagadores.get(i))) {
				pagadores.get(i).setValorPago(pagadores.get(i).getValorPago().add(pagador.getValorPago()).setScale(casas, round));
				pagadores.get(i).getPagamentos().add(pgto);
				return;
			}
		}
		// On this path pgto is not attached by this method; the new payer keeps only the payments
		// it already holds.
		pagadores.add(pagador);
	}
	
	/**
	 * Same merge by equals, but it adds no payment and sets no back-reference to this requisition.
	 */
	public void addPagador(PagadorBasico pagador) {
		for(int i=0;i<pagadores.size();i++) {
			if(pagador.equals(pagadores.get(i))) {
				pagadores.get(i).setValorPago(pagadores.get(i).getValorPago().add(pagador.getValorPago()).setScale(casas, round));
				return;
			}
		}
		pagadores.add(pagador);
	}
	
	public void addExame(ExameBasico exame) {
		this.exames.add(exame);
	}

	/**
	 * Each entry is stored, but its invoice is recorded only when the code, the series, and the
	 * number or the RPS are non-null; the four lists grow together, so index i in each refers to
	 * the same invoice.
	 */
	public void addPagamento(PagamentoBasico lancamento) {
		this.pagamentos.add(lancamento);
		if(lancamento.getCodigoNotaFiscal() != null && (lancamento.getNumeroNotaFiscal()!=null || lancamento.getRpsNotaFiscal()!=null) && lancamento.getSerieNotaFiscal() != null) {
			// Only the first entry carrying a given invoice code adds it, so several payments on
			// one invoice list it once.
			if(!this.listaCodigoNotaFiscal.contains(lancamento.getCodigoNotaFiscal())) {
				this.listaCodigoNotaFiscal.add(lancamento.getCodigoNotaFiscal());
				this.listaNumeroNotaFiscal.add(lancamento.getNumeroNotaFiscal());
				this.listaRpsNotaFiscal.add(lancamento.getRpsNotaFiscal());
				this.listaSerieNotaFiscal.add(lancamento.getSerieNotaFiscal());
			}
		}
	}

	@Override
	public String toString(){
		// An empty string stands for a requisition without a code.
		if(codigoRequisicao==null) return "";
		return codigoRequisicao.toString();
	}

	public Integer getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(Integer codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}

	public Integer getCodigoPaciente() {
		return codigoPaciente;
	}

	public void setCodigoPaciente(Integer codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}

	public Date getDataRequisicao() {
		return dataRequisicao;
	}

	public void setDataRequisicao(Date dataRequisicao) {
		this.dataRequisicao = dataRequisicao;
	}

	public String getConselhoMedico() {
		return conselhoMedico;
	}

	public void setConselhoMedico(String conselhoMedico) {
		this.conselhoMedico = conselhoMedico;
	}

	public String getCrmMedico() {
		return crmMedico;
	}

	public void setCrmMedico(String crmMedico) {
		this.crmMedico = crmMedico;
	}

	public String getUfMedico() {
		return ufMedico;
	}

	public void setUfMedico(String ufMedico) {
		this.ufMedico = ufMedico;
	}

	public String getNomeMedico() {
		return nomeMedico;
	}

	public void setNomeMedico(String nomeMedico) {
		this.nomeMedico = nomeMedico;
	}

	public String getNomePagador() {
		return nomePagador;
	}

	public void setNomePagador(String nomePagador) {
		this.nomePagador = nomePagador;
	}
	
	public String getCpfPagador() {
		return cpfPagador;
	}

	public void setCpfPagador(String cpfPagador) {
		this.cpfPagador = cpfPagador;
	}

	public ArrayList<Integer> getListaCodigoNotaFiscal() {
		return listaCodigoNotaFiscal;
	}

	public void setListaCodigoNotaFiscal(ArrayList<Integer> listaCodigoNotaFiscal) {
		this.listaCodigoNotaFiscal = listaCodigoNotaFiscal;
	}

	public ArrayList<Long> getListaNumeroNotaFiscal() {
		return listaNumeroNotaFiscal;
	}

	public void setListaNumeroNotaFiscal(ArrayList<Long> listaNumeroNotaFiscal) {
		this.listaNumeroNotaFiscal = listaNumeroNotaFiscal;
	}

	public ArrayList<Long> getListaRpsNotaFiscal() {
		return listaRpsNotaFiscal;
	}

	public void setListaRpsNotaFiscal(ArrayList<Long> listaRpsNotaFiscal) {
		this.listaRpsNotaFiscal = listaRpsNotaFiscal;
	}

	public ArrayList<String> getListaSerieNotaFiscal() {
		return listaSerieNotaFiscal;
	}

	public void setListaSerieNotaFiscal(ArrayList<String> listaSerieNotaFiscal) {
		this.listaSerieNotaFiscal = listaSerieNotaFiscal;
	}

	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	/**
	 * valorDevido is computed only in the constructor, so changing the total here leaves it
	 * unchanged.
	 */
	public void setValorTotal(BigDecimal valorTotal) {
		this.valorTotal = valorTotal;
	}

	public BigDecimal getValorDevido() {
		return valorDevido;
	}

	public void setValorDevido(BigDecimal valorDevido) {
		this.valorDevido = valorDevido;
	}

	public ArrayList<ExameBasico> getExames() {
		return exames;
	}

	public void setExames(ArrayList<ExameBasico> exames) {
		this.exames = exames;
	}

	public ArrayList<PagamentoBasico> getPagamentos() {
		return pagamentos;
	}

	public void setPagamentos(ArrayList<PagamentoBasico> pagamentos) {
		this.pagamentos = pagamentos;
	}

	public List<PagadorBasico> getPagadores() {
		return pagadores;
	}

	public void setPagadores(ArrayList<PagadorBasico> pagadores) {
		this.pagadores = pagadores;
	}

	@Override
	public int hashCode() {
		// Hashes only codigoRequisicao, matching equals; a null code gives 31.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((codigoRequisicao == null) ? 0 : codigoRequisicao.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes means an instance of a subclass never equals a plain RequisicaoBasica.
		if (getClass() != obj.getClass())
			return false;
		final RequisicaoBasica other = (RequisicaoBasica) obj;
		// Two requisitions whose codes are both null count as equal.
		if (codigoRequisicao == null) {
			if (other.codigoRequisicao != null)
				return false;
		} else if (!codigoRequisicao.equals(other.codigoRequisicao))
			return false;
		return true;
	}
	
}
