/*
 * Carries one exam request (patient, branch, requesting doctor, clinical data, token and exam
 * lines) as an object whose fields are set once. Values are gathered in the nested Builder: five
 * are required by its constructor, and the rest are set through chained methods that each return
 * the same Builder. build passes the Builder to the private constructor, which copies every value,
 * turns a null urgente into false and copies the exam lines into the object's own list. The exames
 * method of the Builder turns raw DadosExames into grouped lines of
 * DadosSolicitacoesExameBaixaMogianaDTO.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.comum.dados.DadosExames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DadosSolicitacoesBaixaMogianaDTO {

	private final String data;
	private final String hora;
	private final String nomePaciente;

	private final String descricaoFilial;
	private final String matriculaPaciente;
	private final String codFilial;
	private final int codConvenio;
	/**
	 * Filled once in the constructor from the Builder's list; getExames returns this same list,
	 * not a copy.
	 */
	private final List<DadosSolicitacoesExameBaixaMogianaDTO> exames = new ArrayList<DadosSolicitacoesExameBaixaMogianaDTO>();
	private final String ufMedico;
	private final String numeroConselho;
	private final String siglaConselho;
	private final String cbosMedico;
	private final String nomeMedico;
	private final String dataRequisicao;
	private final boolean urgente;
	private final String dadosClinicos;
	private final boolean cartaoVirtual;
	private final String token;
	private final String codigoOpMedico;

	/**
	 * Private, so every instance comes from Builder.build.
	 */
	private DadosSolicitacoesBaixaMogianaDTO(Builder builder) {
		data = builder.data;
		hora = builder.hora;
		nomePaciente = builder.nomePaciente;

		descricaoFilial = builder.descricaoFilial;
		matriculaPaciente = builder.matriculaPaciente;
		codFilial = builder.codFilial;
		codConvenio = builder.codConvenio;
		ufMedico = builder.ufMedico;
		// addAll copies the entries into this object's list. A later call to exames on the same
		// Builder swaps the Builder's list and does not change a DTO already built.
		exames.addAll(builder.exames);
		numeroConselho = builder.numeroConselho;
		siglaConselho = builder.siglaConselho;
		cbosMedico = builder.cbosMedico;
		nomeMedico = builder.nomeMedico;
		dataRequisicao = builder.dataRequisicao;
		// A Builder whose urgente was never set, or was set to null, yields false here instead of
		// failing on unboxing.
		urgente = builder.urgente == null ? false : builder.urgente;
		dadosClinicos = builder.dadosClinicos;
		cartaoVirtual = builder.cartaoVirtual;
		token = builder.token;
		codigoOpMedico = builder.codigoOpMedico;
	}

	public String getCodigoOpMedico() {
		return codigoOpMedico;
	}

	public String getToken() {
		return token;
	}

	public String getData() {
		return data;
	}

	public String getHora() {
		return hora;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public String getDescricaoFilial() {
		return descricaoFilial;
	}

	public String getMatriculaPaciente() {
		return matriculaPaciente;
	}

	public String getCodFilial() {
		return codFilial;
	}

	public int getCodConvenio() {
		return codConvenio;
	}

	public List<DadosSolicitacoesExameBaixaMogianaDTO> getExames() {
		return exames;
	}

	public String getUfMedico() {
		return ufMedico;
	}

	public String getNumeroConselho() {
		return numeroConselho;
	}

	public String getSiglaConselho() {
		return siglaConselho;
	}

	public String getCBOSMedico() {
		return cbosMedico;
	}

	public String getNomeMedico() {
		return nomeMedico;
	}

	public String getDataRequisicao() {
		return dataRequisicao;
	}

	public boolean isUrgente() {
		return urgente;
	}

	public String getDadosClinicos() {
		return dadosClinicos;
	}

	public boolean isCartaoVirtual() {
		return cartaoVirtual;
	}

	/**
	 * The same Builder can be built from several times, and each DTO takes the values set up to
	 * that moment.
	 */
	public static class Builder {
		private final String data;
		private final String hora;
		private final String nomePaciente;
		private final String descricaoFilial;
		private final String matriculaPaciente;
		private String codFilial;
		private int codConvenio;
		private List<DadosSolicitacoesExameBaixaMogianaDTO> exames = new ArrayList<DadosSolicitacoesExameBaixaMogianaDTO>();
		private String ufMedico;
		private String numeroConselho;
		private String siglaConselho;
		private String cbosMedico;
		private String nomeMedico;
		private String dataRequisicao;
		private Boolean urgente;
		private String dadosClinicos;
		private boolean cartaoVirtual;
		private String token;
		private String codigoOpMedico;

		/**
		 * These five values are fixed for the Builder's life. All others start at their defaults
		 * (null, 0, false or an empty exam list) until they are set.
		 */
		public Builder(String data, String hora, String nomePaciente, String descricaoFilial, String matriculaPaciente) {

			this.data = data;
			this.hora = hora;
			this.nomePaciente = nomePaciente;
			this.descricaoFilial = descricaoFilial;
			this.matriculaPaciente = matriculaPaciente;
		}

		public Builder token(String token) {

			this.token = token;
			return this;
		}

		public Builder cartaoVirtual(boolean cartaoVirtual) {

			this.cartaoVirtual = cartaoVirtual;
			return this;
		}

		/**
		 * Takes a Boolean so that null can be passed; the DTO turns null into false.
		 */
		public Builder urgente(Boolean urgente) {

			this.urgente = urgente;
			return this;
		}

		public Builder dadosClinicos(String dadosClinicos) {

			this.dadosClinicos = dadosClinicos;
			return this;
		}

		public Builder ufMedico(String ufMedico) {

			this.ufMedico = ufMedico;
			return this;
		}

		public Builder codigoOpMedico(String codigoOpMedico) {

			this.codigoOpMedico = codigoOpMedico;
			return this;
		}

		/**
		 * Groups the exams by getCodigoAMBTabelaPreco and makes one line per distinct code. Each
		 * line takes the group size as its quantity, the description and getOrdemUnimed of the
		 * first exam in the group, and the same codigoTabela. For codes X, X, Y this gives X with
		 * quantity 2 and Y with quantity 1. Lines follow the map's key order, not the input order,
		 * and each call replaces any list set before. An exam with a null code makes groupingBy
		 * throw NullPointerException.
		 */
		public Builder exames(List<DadosExames> exames, String codigoTabela) {

			List<DadosSolicitacoesExameBaixaMogianaDTO> dtos = new ArrayList<DadosSolicitacoesExameBaixaMogianaDTO>();

			Map<String, List<DadosExames>> collect = exames.stream().collect(Collectors.groupingBy(ex -> ex.getCodigoAMBTabelaPreco()));

			for (String key : collect.keySet()) {

				DadosSolicitacoesExameBaixaMogianaDTO dto = new DadosSolicitacoesExameBaixaMogianaDTO(codigoTabela, key, collect.get(key).get(0).getDescricao(),
						collect.get(key).size(), collect.get(key).get(0).getOrdemUnimed());

				dtos.add(dto);
			}

			this.exames = dtos;

			return this;
		}

		public Builder dataRequisicao(String dataRequisicao) {

			this.dataRequisicao = dataRequisicao;
			return this;
		}

		public Builder nomeMedico(String nomeMedico) {

			this.nomeMedico = nomeMedico;
			return this;
		}

		public Builder numeroConselho(String numeroConselho) {

			this.numeroConselho = numeroConselho;
			return this;
		}

		public Builder siglaConselho(String siglaConselho) {

			this.siglaConselho = siglaConselho;
			return this;
		}

		public Builder codFilial(String codFilial) {

			this.codFilial = codFilial;
			return this;
		}

		public Builder codConvenio(int codConvenio) {

			this.codConvenio = codConvenio;
			return this;
		}

		public Builder cbosMedico(String cbosMedico) {

			this.cbosMedico = cbosMedico;
			return this;
		}

		/**
		 * Each call makes a new DTO from the Builder's current values.
		 */
		public DadosSolicitacoesBaixaMogianaDTO build() {

			return new DadosSolicitacoesBaixaMogianaDTO(this);
		}
	}

}
