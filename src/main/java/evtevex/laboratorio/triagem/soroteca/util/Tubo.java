/*
 * Represents one sample tube stored in the serum bank: its label, the exam-container pairs it
 * holds, its rack and cell, and who stored or discarded it and when. Equality and hashing go by
 * the label alone. Storage time for a sector is the shortest positive time, in days, among that
 * sector's exams, and calculaSeVencido turns it into a retirement date and an expired flag.
 * isVencido and getDataRetiradaSoroteca reflect only the last call to calculaSeVencido, giving
 * false and null before the first one. The cell is kept as two nullable integers and converted to
 * and from Posicao on demand.
 */
package evtevex.laboratorio.triagem.soroteca.util;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.model.bean.triagem.RecipienteBean;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Tubo {

	private FilialVO filial;

	// etiqueta que é impressa no tubo (num. filial, num. atendimento, num. recipiente)
	private String etiqueta;

	private Date dataRequisicao;

	private PacienteVO paciente;

	private EstanteBean estante;

	private Date dataHoraSoroteca;

	private boolean isVencido = false;

	private String tipoEtiqueta = null;

	private Date dataHoraDescarte;

	private UsuarioBean usuarioDescarte;

	private UsuarioBean usuarioSoroteca;

	private Integer codigoSoroteca;
	
	private SetorVO setor;
	
    private Integer codigoRequisicaoEtiqueta;

	/**
	 * Each entry pairs one exam with its parent and child container; the String constructor gives
	 * every exam its own container objects, while the full constructor shares the same two objects
	 * across all exams.
	 */
	private List<ExameRecipiente> examesRecipiente = new ArrayList<ExameRecipiente>();

	/**
	 * Row and column stay null until a position is set; getPosicaoSoroteca needs both to be
	 * non-null.
	 */
	private Integer linhaSoroteca = null;

	private Integer colunaSoroteca = null;

	/**
	 * Null until calculaSeVencido runs; that method also sets isVencido.
	 */
	private Date dataRetiradaSoroteca = null;

	// quantidade de dígitos reservados para filial
	public static int digFilial = ParametrosGerais.getDigitosTuboFilial();

	// quantidade de dígitos reservados para código de requisição (atendimento)
	public static int digRequisicao = ParametrosGerais.getDigitosTuboRequisicao();

	// quantidade de dígitos reservados para código de recipiente
	public static int digRecipiente = ParametrosGerais.getDigitosTuboTubo();

	/**
	 * Computed at class load from the three counts above, so it must be declared after them; the
	 * String constructor pads the whole label to this width.
	 */
	private static int digTotal = digFilial + digRequisicao + digRecipiente;
	
	/**
	 * Public flags with no logic in this class; only marcado also has accessors.
	 */
	public boolean inserido = false;

	public boolean removido = false;
	
	public boolean marcado = false;

	public Integer getCodigoRequisicaoEtiqueta() {
		return this.codigoRequisicaoEtiqueta;
	}

	/**
	 * A null position is ignored, so the previous row and column are kept rather than cleared.
	 */
	public void setPosicaoSoroteca(Posicao posicao) {

		if (posicao == null) {
			return;
		}

		this.linhaSoroteca = posicao.getLinha();
		this.colunaSoroteca = posicao.getColuna();
	}

	public Integer getCodigoSoroteca() {
		return codigoSoroteca;
	}

	public void setCodigoSoroteca(int codigoSoroteca) {
		this.codigoSoroteca = codigoSoroteca;
	}

	/**
	 * Builds a new Posicao on each call and returns null when either coordinate is missing.
	 */
	public Posicao getPosicaoSoroteca() {

		if (this.linhaSoroteca == null || this.colunaSoroteca == null) {
			return null;
		}

		return new Posicao(linhaSoroteca, colunaSoroteca);
	}
	
	public void setLinhaSoroteca(Integer linha) {
		this.linhaSoroteca = linha;
	}

	public void setColunaSoroteca(Integer coluna) {
		this.colunaSoroteca = coluna;
	}
	
	public int getLinhaSoroteca() {
		return this.linhaSoroteca;
	}

	public int getColunaSoroteca() {
		return this.colunaSoroteca;
	}

	/**
	 * Refuses the tube when any exam has situation F, compared case-insensitively and skipping
	 * null situations, and then when the label type differs from the configured serum-bank type;
	 * both checks must pass for true.
	 */
	public boolean podeAdicionarTubo() {

		// se houver exame com situação "F" no tubo, não pode adicionar
		for (int i = 0; i < this.examesRecipiente.size(); i++) {
			String situacao = this.examesRecipiente.get(i).getExame().getSituacao();
			if (situacao != null) {
				if (situacao.equalsIgnoreCase("F")) {
					return false;
				}
			}
		}

		// se o tipo do tubo não for o de soroteca, não pode adicionar
		if (!this.tipoEtiqueta.equalsIgnoreCase(ParametrosGerais.getTipoEtiquetaSoroteca())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a single fixed message when the label type is wrong, without looking at the exams;
	 * otherwise one line for each exam whose situation is null, empty, a single space or one of T,
	 * F, R, A, P, O, N. An empty result means no errors were found.
	 */
	public String getErrosTubo() {

		StringBuilder erros = new StringBuilder();

		if (!this.tipoEtiqueta.equalsIgnoreCase(ParametrosGerais.getTipoEtiquetaSoroteca())) {
			return "O tipo do tubo é inválido.";
		}

		for (int i = 0; i < this.examesRecipiente.size(); i++) {
			String situacao = this.examesRecipiente.get(i).getExame().getSituacao();
			if (situacao == null || situacao.equals("") || situacao.equals(" ") || situacao.equalsIgnoreCase("T") ||
							situacao.equalsIgnoreCase("F") ||
							situacao.equalsIgnoreCase("R") ||
							situacao.equalsIgnoreCase("A") ||
							situacao.equalsIgnoreCase("P") ||
							situacao.equalsIgnoreCase("O") ||
							situacao.equalsIgnoreCase("N")) {
				// The separator goes before every message except the first, so the text never ends
				// with a newline.
				if (erros.length() > 0) {
					erros.append("\n");
				}
				erros.append("O Exame \"").append(this.examesRecipiente.get(i).getExame().getDescricao())
								.append("\" está com a situação \"")
								.append(Tipos.tipoSituacaoExame(situacao))
								.append("\".");
			}
		}
		return erros.toString();
	}

	public FilialVO getFilial() {
		return this.filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	/**
	 * Reads the child container from the first pair, so the list must not be empty.
	 */
	public RecipienteBean getRecipienteFilho() {
		return examesRecipiente.get(0).getRecipienteFilho();
	}

	/**
	 * Exam codes are matched case-insensitively and the first match wins; with no match an empty
	 * RecipienteBean is returned instead of null.
	 */
	public RecipienteBean getRecipientePai(String codigoExame) {
		for (ExameRecipiente exameRecipiente : examesRecipiente) {
			if (exameRecipiente.getExame().getCodigo().equalsIgnoreCase(codigoExame)) {
				return exameRecipiente.getRecipientePai();
			}
		}
		return new RecipienteBean();
	}

	public String getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(String etiqueta) {
		this.etiqueta = etiqueta;
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
	}

	/**
	 * Joins the conservation texts of the exams in the given sector, in list order, with a newline
	 * between them; a null text adds nothing. An empty list or no exam of that sector yields the
	 * empty string.
	 */
	public String getConservacao(int codigoSetor) {

		String conservacao = "";

		if (!examesRecipiente.isEmpty()) {

			for (int i = 0; i < examesRecipiente.size(); i++) {

				Exame exame = examesRecipiente.get(i).getExame();

				if (exame != null && exame.getSetor() != null && exame.getSetor().getCodigo() == codigoSetor) {

					// While the accumulated text counts as empty for Funcoes.textoVazio no
					// separator is added, so leading empty texts do not produce blank lines.
					if (Funcoes.textoVazio(conservacao)) {
						conservacao += exame.getConservarSoroteca() == null ? "" : exame.getConservarSoroteca();
					} else {
						conservacao += "\n" + (exame.getConservarSoroteca() == null ? "" : exame.getConservarSoroteca());
					}
				}
			}
		}
		return conservacao;
	}

	/**
	 * Returns null when the list is empty or no exam belongs to the sector. Example: exams of 2 M,
	 * 0 D and 10 D give 60 first, then 0 is skipped because it is not positive, then 10 replaces
	 * 60, so the result is 10. A zero is kept only while nothing positive has been seen; any later
	 * positive value replaces it.
	 */
	public Integer getTempoSoroteca(int codigoSetor) {

		if (!examesRecipiente.isEmpty()) {

			// busca o menor tempo para armazenagem em soroteca no tubo
			Integer auxMenor = null;

			for (int i = 0; i < examesRecipiente.size(); i++) {

				Exame exame = examesRecipiente.get(i).getExame();

				if (exame != null && exame.getSetor() != null && exame.getSetor().getCodigo() == codigoSetor) {

					// transforma o tempo de soroteca em dias (5 MES => 5 * 30)
					int mult = 1;
					// Units other than M or A, including D, count as days with multiplier 1; the
					// unit must be non-null here.
					if (exame.getTipoTempoSoroteca().equalsIgnoreCase("M")) {
						mult = 30;
					} else if (exame.getTipoTempoSoroteca().equalsIgnoreCase("A")) {
						mult = 365;
					}

					Integer aux = exame.getTempoSoroteca() * mult;
					if (auxMenor == null
									|| (aux < auxMenor && aux.intValue() > 0)
									|| (auxMenor == 0 && aux.intValue() > 0)) { // a comparação com '0' trata o caso em que o tempo de soroteca está zerado, ou seja, armazena indefinidamente
						auxMenor = aux;
					}
				}
			}

			return auxMenor;
		}

		return null;
	}

	/**
	 * Repeats the selection of getTempoSoroteca but returns the unit string of the winning exam,
	 * so both results come from the same exam; null when no exam of the sector exists.
	 */
	public String getTipoTempoSoroteca(int codigoSetor) {

		if (!examesRecipiente.isEmpty()) {

			// busca o menor tempo para armazenagem em soroteca no tubo
			Integer auxMenor = null;
			String tipoTempoSoroteca = null;
			for (int i = 0; i < examesRecipiente.size(); i++) {

				Exame exame = examesRecipiente.get(i).getExame();

				if (exame != null && exame.getSetor() != null && exame.getSetor().getCodigo() == codigoSetor) {

					// transforma o tempo de soroteca em dias (5 MES => 5 * 30)
					int mult = 1;
					if (exame.getTipoTempoSoroteca().equalsIgnoreCase("M")) {
						mult = 30;
					} else if (exame.getTipoTempoSoroteca().equalsIgnoreCase("A")) {
						mult = 365;
					}

					Integer aux = exame.getTempoSoroteca() * mult;
					if (auxMenor == null
									|| (aux < auxMenor && aux.intValue() > 0)
									|| (auxMenor == 0 && aux.intValue() > 0)) { // a comparação com '0' trata o caso em que o tempo de soroteca está zerado, ou seja, armazena indefinidamente
						auxMenor = aux;
						tipoTempoSoroteca = exame.getTipoTempoSoroteca();
					}
				}
			}

			return tipoTempoSoroteca;
		}

		return null;
	}

	/**
	 * Verifica se algum dos exames que estão no tubo não tem resultado ainda.
	 *
	 * @return		true se há algum exame sem resultado, false senão.
	 */
	public boolean temExameSemResultado() {
		for (ExameRecipiente exameRecipiente : this.examesRecipiente) {
			Exame e = exameRecipiente.getExame();
			// Null, empty for Funcoes.textoVazio, or any of the listed codes means no result yet;
			// L counts too only when the conference parameter is on. The first such exam ends the
			// loop.
			if (e.getSituacao() == null || Funcoes.textoVazio(e.getSituacao()) || e.getSituacao().equals("T")
							|| e.getSituacao().equals("F") || e.getSituacao().equals("P") || e.getSituacao().equals("R")
							|| e.getSituacao().equals("O") || e.getSituacao().equals("N") || e.getSituacao().equals("A")
							|| (ParametrosGerais.getConferencia() && e.getSituacao().equals("L"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new list, so adding to it does not change the tube, though it holds the same Exame
	 * objects.
	 */
	public List<Exame> getExames() {
		List<Exame> exames = new ArrayList<Exame>();
		for (ExameRecipiente exameRecipiente : examesRecipiente) {
			exames.add(exameRecipiente.getExame());
		}
		return exames;
	}

	/**
	 * Replaces the list reference held by the tube, so later changes to the passed list show in
	 * the tube.
	 */
	public void setExamesRecipiente(List<ExameRecipiente> listaExamesRecipiente) {
		this.examesRecipiente = listaExamesRecipiente;
	}

	public EstanteBean getEstante() {
		return estante;
	}

	public void setEstante(EstanteBean estante) {
		this.estante = estante;
	}

	public Date getDataHoraSoroteca() {
		return dataHoraSoroteca;
	}

	public void setDataHoraSoroteca(Date dataHoraSoroteca) {
		this.dataHoraSoroteca = dataHoraSoroteca;
	}

	public Date getDataRequisicao() {
		return dataRequisicao;
	}

	public void setDataRequisicao(Date dataRequisicao) {
		this.dataRequisicao = dataRequisicao;
	}

	public Tubo(String codigo, List<Exame> exames) {
		// The whole code is padded to the combined width of the three label parts; each exam then
		// gets parent and child containers both coded with that same value.
		this.etiqueta = StringUtil.preencheString(codigo, digTotal, '0', 1);
		carregarRecipientes(codigo, codigo, exames);
	}

	private void carregarRecipientes(String pai, String filho, List<Exame> exames) {
		for (Exame exame : exames) {
			RecipienteBean recPai = createRecipiente(pai);
			RecipienteBean recFilho = createRecipiente(filho);
			this.examesRecipiente.add(new ExameRecipiente(exame, recPai, recFilho));
		}
	}

	private void carregarRecipientes(RecipienteBean recPai, RecipienteBean recFilho, List<Exame> exames) {
		for (Exame exame : exames) {
			this.examesRecipiente.add(new ExameRecipiente(exame, recPai, recFilho));
		}
	}

	private RecipienteBean createRecipiente(String pai) {
		RecipienteBean recPai = new RecipienteBean();
		// Integer.valueOf throws NumberFormatException when the code is not numeric.
		recPai.setCodigo(Integer.valueOf(pai));
		return recPai;
	}

	public String getTipoEtiqueta() {
		return tipoEtiqueta;
	}

	public void setTipoEtiqueta(String tipoEtiqueta) {
		this.tipoEtiqueta = tipoEtiqueta;
	}

	/**
	 * Returns the internal list itself, so changes made through it affect the tube.
	 */
	public List<ExameRecipiente> getExamesNoRecipiente() {
		return examesRecipiente;
	}

	public void addExameRecipiente(ExameRecipiente exameRecipiente) {
		examesRecipiente.add(exameRecipiente);
	}

	public Tubo(FilialVO filial, RecipienteBean recipientePai,
		RecipienteBean recipienteFilho, List<Exame> exames,
		PacienteVO paciente, Integer linhaSoroteca, Integer colunaSoroteca,
		Date dataHoraSoroteca, EstanteBean estante, Date dataRequisicao,
		String tipoEtiqueta, Date dataHoraDescarte,
		UsuarioBean usuarioDescarte, int codigoSoroteca,
		UsuarioBean usuarioSoroteca, Integer codigoRequisicaoEtiqueta) {
        // The label is built before any field is set, from the branch code, the requisition label
        // code and the child container code.
        setEtiqueta(filial.getCodigo(), codigoRequisicaoEtiqueta, recipienteFilho.getCodigo());
		this.filial = filial;
		carregarRecipientes(recipientePai, recipienteFilho, exames);
		this.paciente = paciente;
		this.linhaSoroteca = linhaSoroteca;
		this.colunaSoroteca = colunaSoroteca;
		this.dataHoraSoroteca = dataHoraSoroteca;
		this.estante = estante;
		this.dataRequisicao = dataRequisicao;
		this.tipoEtiqueta = tipoEtiqueta;
		this.dataHoraDescarte = dataHoraDescarte;
		this.usuarioDescarte = usuarioDescarte;
		this.codigoSoroteca = codigoSoroteca;
		this.usuarioSoroteca = usuarioSoroteca;
		this.codigoRequisicaoEtiqueta = codigoRequisicaoEtiqueta;
	}

	public Tubo(FilialVO filial, List<ExameRecipiente> examesRecipiente, PacienteVO paciente,
		Integer linhaSoroteca, Integer colunaSoroteca, Date dataHoraSoroteca,
		EstanteBean estante, Date dataRequisicao, String tipoEtiqueta,
		Date dataHoraDescarte, UsuarioBean usuarioDescarte,
		int codigoSoroteca, UsuarioBean usuarioSoroteca, Integer codigoRequisicaoEtiqueta) {
        // Takes the container code from the first pair, so the list must not be empty; the list is
        // then stored as given.
        setEtiqueta(filial.getCodigo(), codigoRequisicaoEtiqueta, examesRecipiente.get(0).getRecipienteFilho().getCodigo());
		this.examesRecipiente = examesRecipiente;
		this.filial = filial;
		this.paciente = paciente;
		this.linhaSoroteca = linhaSoroteca;
		this.colunaSoroteca = colunaSoroteca;
		this.dataHoraSoroteca = dataHoraSoroteca;
		this.estante = estante;
		this.dataRequisicao = dataRequisicao;
		this.tipoEtiqueta = tipoEtiqueta;
		this.dataHoraDescarte = dataHoraDescarte;
		this.usuarioDescarte = usuarioDescarte;
		this.codigoSoroteca = codigoSoroteca;
		this.usuarioSoroteca = usuarioSoroteca;
		this.codigoRequisicaoEtiqueta = codigoRequisicaoEtiqueta;
	}

	/**
	 * Calcula a validade do tubo
	 * @param codigoSetor o código do setor
	 */
	public void calculaSeVencido(int codigoSetor) {
		
            // The unit is fixed to days because getTempoSoroteca already converts every time to
            // days.
            String tipoTempoSoroteca = "D";
            Integer tempoSoroteca = getTempoSoroteca(codigoSetor);

            // A null time means no exam of the sector is in the tube; it is then not expired and
            // the retirement date keeps its previous value.
            if (tipoTempoSoroteca != null && tempoSoroteca != null) {

                // tempo zerado: armazenagem não termina
                if (tempoSoroteca > 0) {

                    // soma os dias de guarda do tubo à data em que o mesmo foi inserido
                    Date dataAux = Funcoes.somaDias(getDataHoraSoroteca() == null ? new Date() : getDataHoraSoroteca(),
                            tempoSoroteca);
                    // The retirement date keeps the original time of day; only the expiry check
                    // below works from midnight.
                    dataRetiradaSoroteca = dataAux;

                    // arrendonda o horário da data laborada para a meia-noite
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dataAux);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    // Example: stored on day 1 at 15:00 with 10 days gives a retirement date of
                    // day 11 at 15:00, but the check uses day 11 at midnight, so the tube counts
                    // as expired from the start of day 11. With no storage date the count starts
                    // now.
                    if (new Date(calendar.getTimeInMillis()).compareTo(new Date()) <= 0) {
                        isVencido = true;
                    } else {
                        isVencido = false;
                    }

                } else {
                    // With zero time storage never ends: the retirement date becomes the moment of
                    // this call and the tube is never expired.
                    dataRetiradaSoroteca = new Date();
                    isVencido = false;
                }
            } else {
                isVencido = false;
            }
        }

	/**
	 * Retorna a data em que o tubo deve ser retirado da soroteca
	 * @return a data em que o tubo deve ser retirado da soroteca
	 */
	public Date getDataRetiradaSoroteca() {
		return dataRetiradaSoroteca;
	}

	public boolean isVencido() {
		return isVencido;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Tubo) {
			Tubo outroTubo = (Tubo)obj;
			// Equality depends on the label only, matching hashCode; the sector is ignored here.
			if (outroTubo.getEtiqueta().equals(etiqueta)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return etiqueta == null ? 0 : etiqueta.hashCode();
	}

	/**
	 * Faz o mesmo do equals, mas leva em conta também o setor do tubo.
	 */
	public boolean compararComSetor(Object obj) {
		if (obj instanceof Tubo) {
			Tubo outroTubo = (Tubo)obj;
			// Same label check plus equal sector codes, so both tubes need a sector set.
			if (outroTubo.getEtiqueta().equals(etiqueta) &&
							outroTubo.getSetor().getCodigo() == this.getSetor().getCodigo()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// The sector code, when set, is appended right after the label with no separator.
		return etiqueta + (setor == null ? "" : setor.getCodigo());
	}

	/**
	 * Each code is padded with '0' to its own configured width, digFilial, digRequisicao and
	 * digRecipiente, and the three are concatenated in that order with the same orientation.
	 */
	public void setEtiqueta(int codigoFilial, int codigoRequisicao, int codigoRecipiente) {
		int orientacao = 1;
		// numero da filial
		etiqueta = StringUtil.preencheString(String.valueOf(codigoFilial), digFilial, '0', orientacao) +
			// numero da requisicao
			StringUtil.preencheString(String.valueOf(codigoRequisicao), digRequisicao, '0', orientacao) +
			// numero do recipiente
			StringUtil.preencheString(String.valueOf(codigoRecipiente), digRecipiente, '0', orientacao);
	}

	public Date getDataHoraDescarte() {
		return dataHoraDescarte;
	}

	public void setDataHoraDescarte(Date dataHoraDescarte) {
		this.dataHoraDescarte = dataHoraDescarte;
	}

	public UsuarioBean getUsuarioDescarte() {
		return usuarioDescarte;
	}

	public void setUsuarioDescarte(UsuarioBean usuarioDescarte) {
		this.usuarioDescarte = usuarioDescarte;
	}

	public UsuarioBean getUsuarioSoroteca() {
		return usuarioSoroteca;
	}

	public void setUsuarioSoroteca(UsuarioBean usuarioSoroteca) {
		this.usuarioSoroteca = usuarioSoroteca;
	}

	public SetorVO getSetor() {
		return setor;
	}

	public void setSetor(SetorVO setor) {
		this.setor = setor;
	}

	/**
	 * Define se o tubo está marcado ou não.
	 */
	public void setMarcado(boolean marcado) {
		this.marcado = marcado;
	}

	/**
	 * Verifica se o tubo está marcado ou não
	 */
	public boolean isMarcado() {
		return marcado;
	}

	public boolean isValido() {
		// True only with at least one exam-container pair and a label different from the literal
		// below.
		return (!examesRecipiente.isEmpty() && !etiqueta.equalsIgnoreCase("000000000000"));
	}
	
}
