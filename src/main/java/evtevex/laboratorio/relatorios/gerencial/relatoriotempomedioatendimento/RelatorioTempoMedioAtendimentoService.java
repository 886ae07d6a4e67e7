/*
 * Builds a grid of average service times per branch and health plan from rows fetched by the DAO.
 * The caller sets the filter arrays and date and time strings, then calls modeloPreenchido. That
 * method pushes the filters into the DAO, replaces the model and fetches the rows. It then
 * converts each row into a 22-column line whose order follows campos. Per-row averages divide that
 * row's interval totals by its exam count, while the overall averages are recomputed from every
 * fetched row.
 */
package evtevex.laboratorio.relatorios.gerencial.relatoriotempomedioatendimento;

import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.util.PGInterval;

public class RelatorioTempoMedioAtendimentoService {

	// Mês considerado com 30 dias e ano com 360 dias
	private static final int SEGUNDOS_MINUTO = 60;
	private static final int SEGUNGOS_HORA = 3600;
	private static final int SEGUNDOS_DIA = 86400;
	/**
	 * 30 days times 86400 seconds gives 2592000, and twelve such months give SEGUNDOS_ANO, so
	 * conversions here never match calendar months or years.
	 */
	private static final int SEGUNDOS_MES = 2592000;
	private static final int SEGUNDOS_ANO = 31104000;

	/**
	 * Created once in the constructor and reused, so filters pushed into it stay set between
	 * calls.
	 */
	private final RelatorioTempoMedioAtendimentoDao dao;
	/**
	 * Each name's position is the column index used in converterRegistroParaModelo. The lowercased
	 * name is the key read from each Registro. Reordering this array shifts every o[] index and
	 * every campos[n] lookup.
	 */
	private final String[] campos =
		{
			"codigoConvenio",
			"codigoFilial",
			"descricaoFilial",
			"fantasiaConvenio",
			"mediaTempoMaximoEntregaExame",
			"mediaTempoMinimoEntregaExame",
			"mediaTempoTotalAteColetaExame",
			"mediaTempoTotalAteDigitacaoExame",
			"mediaTempoTotalAteConferenciaExame",
			"mediaTempoTotalAteImpressaoExame",
			"mediaTempoTotalColetaAteImpressaoExameRequisicao",
			"mediaTempoTotalColetaAteImpressaoExameRequisicaoDia",
			"quantidadeExameRequisicao",
			"quantidadeRequisicao",
			"somaTempoTotalAteImpressaoExame",
			"tempototalatecoletaexame",
			"tempototalatedigitacaoexame",
			"tempototalateconferenciaexame",
			"tempototalateimpressaoexame",
			"somatempototalateconferenciaexame",
			"mediaTempoTotalColetaAteConferenciaExameRequisicao",
			"mediaTempoTotalColetaAteConferenciaExameRequisicaoDia"
		};
	private String[] filiaisSelecionadas;
	private String[] conveniosSelecionados;
	private String[] setoresSelecionados;
	private String[] estacoesSelecionadas;
	private String[] coletasSelecionadas;
	private String[] examesSelecionados;
	private String[] materiaisSelecionados;
	private String[] conselhosSelecionados;
	private String[] crmsSelecionados;
	private String[] ufsSelecionados;
	private String[] pacientesSelecionados;
	private String[] usuariosSelecionados;
	private String dataInicialInformada;
	private String dataFinalInformada;
	private String horaInicialInformada;
	private String horaFinalInformada;
	private ModeloGridTable modelo;
	/**
	 * Starts as an empty list, so the aggregate helpers see no rows until modeloPreenchido
	 * replaces it with the DAO result.
	 */
	private List<Registro> registros;

	public RelatorioTempoMedioAtendimentoService() {
		this.registros = new ArrayList<>();
		this.dao = new RelatorioTempoMedioAtendimentoDao();
	}

	/**
	 * This is the only place the filters reach the DAO, and only modeloPreenchido calls it.
	 */
	private void definirFiltrosSelecionadosPeloUsuario() {
		dao.setFiliaisSelecionadas(filiaisSelecionadas);
		dao.setConveniosSelecionados(conveniosSelecionados);
		dao.setSetoresSelecionados(setoresSelecionados);
		dao.setEstacoesSelecionadas(estacoesSelecionadas);
		dao.setColetasSelecionadas(coletasSelecionadas);
		dao.setExamesSelecionados(examesSelecionados);
		dao.setMateriaisSelecionados(materiaisSelecionados);
		dao.setConselhosSelecionados(conselhosSelecionados);
		dao.setCrmsSelecionados(crmsSelecionados);
		dao.setUfsSelecionados(ufsSelecionados);
		dao.setPacientesSelecionados(pacientesSelecionados);
		dao.setUsuariosSelecionados(usuariosSelecionados);
		dao.setDataInicialInformada(dataInicialInformada);
		dao.setDataFinalInformada(dataFinalInformada);
		dao.setHoraInicialInformada(horaInicialInformada);
		dao.setHoraFinalInformada(horaFinalInformada);
	}

	/**
	 * Delegates to the DAO, which holds the filters last pushed by modeloPreenchido. Calling this
	 * before any query uses whatever the DAO was left with.
	 */
	public int getQuantidadeDeDiasComRequisicao() throws SQLException {
		return dao.getQuantidadeDiasComRequisicao();
	}

	public String getLayoutRelatorio(long codigoModuloAcesso) throws SQLException {
		return dao.getLayoutRelatorio(codigoModuloAcesso);
	}

	/**
	 * The three médico arrays are read as parallel lists indexed by position. Each entry becomes
	 * "conselho: crm(uf) " with a trailing space. The result is empty unless all three are
	 * non-null and non-empty.
	 */
	public String getMedicosSelecionados() {
		StringBuilder medicosSelecionados = new StringBuilder();
		if (medicoSelecionado()) {
			// Loops over the length of conselhosSelecionados, so crms and ufs shorter than it
			// throw ArrayIndexOutOfBoundsException.
			for (int i = 0; i < conselhosSelecionados.length; i++) {
				medicosSelecionados.append(conselhosSelecionados[i]).append(": ");
				medicosSelecionados.append(crmsSelecionados[i]);
				medicosSelecionados.append("(").append(ufsSelecionados[i]).append(") ");
			}
		}
		return medicosSelecionados.toString();
	}

	/**
	 * Order matters here: filters must reach the DAO before recuperarDados, and the model must
	 * exist before converterRegistroParaModelo calls addLine. The model is replaced even when no
	 * rows come back. In that case it stays empty and the method returns false.
	 */
	public boolean modeloPreenchido()
		throws SQLException {
		definirFiltrosSelecionadosPeloUsuario();
		this.modelo = new ModeloGridTable(campos);
		this.registros = dao.recuperarDados();
		List<Object[]> linhas = null;
		if (!this.registros.isEmpty()) {
			for (Registro registro : this.registros) {
				converterRegistroParaModelo(registro);
			}
			return true;
		}
		return false;
	}

	/**
	 * The first six averages depend on all rows in registros, not on this row, so every line gets
	 * the same values. Each call to calcularMediaTempoTotalPorExameRequisicaoDia also queries the
	 * DAO for the day count.
	 */
	private void converterRegistroParaModelo(Registro registro) throws SQLException {
		PGInterval mediaTempoMaximo = calcularMediaTotalPorQuantidadeDeExames(campos[4]);
		PGInterval mediaTempoMinimo = calcularMediaTotalPorQuantidadeDeExames(campos[5]);

		PGInterval mediaTempoTotalColetaAteImpressaoExameRequisicao = calcularMediaTotalPorQuantidadeDeExames(campos[14]);
		PGInterval mediaTempoTotalColetaAteImpressaoExameRequisicaoDia = calcularMediaTempoTotalPorExameRequisicaoDia(
			campos[14]);

		PGInterval mediaTempoTotalColetaAteConferenciaExameRequisicao = calcularMediaTotalPorQuantidadeDeExames(campos[19]);
		PGInterval mediaTempoTotalColetaAteConferenciaExameRequisicaoDia = calcularMediaTempoTotalPorExameRequisicaoDia(
			campos[19]);

		// These four are this row's own totals divided by its own exam count. They are shown in
		// hours:minutes:seconds only, so any days in the average drop out.
		PGInterval mediaTempoTotalAteColetaExame = calcularTempoMedioPorConvenio(registro, campos[15]);
		PGInterval mediaTempoTotalAteDigitacaoExame = calcularTempoMedioPorConvenio(registro, campos[16]);
		PGInterval mediaTempoTotalAteConferenciaExame = calcularTempoMedioPorConvenio(registro, campos[17]);
		PGInterval mediaTempoTotalAteImpressaoExame = calcularTempoMedioPorConvenio(registro, campos[18]);

		Object[] o = new Object[campos.length];
		o[0] = registro.getValor(campos[0].toLowerCase());
		o[1] = registro.getValor(campos[1].toLowerCase());
		o[2] = registro.getValor(campos[2].toLowerCase());
		o[3] = registro.getValor(campos[3].toLowerCase());
		o[4] = converterIntervaloParaString(mediaTempoMaximo);
		o[5] = converterIntervaloParaString(mediaTempoMinimo);
		o[6] = converterHorasDoIntervaloParaString(mediaTempoTotalAteColetaExame);
		o[7] = converterHorasDoIntervaloParaString(mediaTempoTotalAteDigitacaoExame);
		o[8] = converterHorasDoIntervaloParaString(mediaTempoTotalAteConferenciaExame);
		o[9] = converterHorasDoIntervaloParaString(mediaTempoTotalAteImpressaoExame);
		o[10] = converterIntervaloParaString(mediaTempoTotalColetaAteImpressaoExameRequisicao);
		o[11] = converterIntervaloParaString(mediaTempoTotalColetaAteImpressaoExameRequisicaoDia);
		// Columns 12 to 19 copy the raw values from the row unchanged.
		o[12] = registro.getValor(campos[12].toLowerCase());
		o[13] = registro.getValor(campos[13].toLowerCase());
		o[14] = registro.getValor(campos[14].toLowerCase());
		o[15] = registro.getValor(campos[15].toLowerCase());
		o[16] = registro.getValor(campos[16].toLowerCase());
		o[17] = registro.getValor(campos[17].toLowerCase());
		o[18] = registro.getValor(campos[18].toLowerCase());
		o[19] = registro.getValor(campos[19].toLowerCase());
		o[20] = converterIntervaloParaString(mediaTempoTotalColetaAteConferenciaExameRequisicao);
		o[21] = converterIntervaloParaString(mediaTempoTotalColetaAteConferenciaExameRequisicaoDia);
		modelo.addLine(o);
	}

	/**
	 * Divides the row's interval total by its quantidadeExameRequisicao, which must be a non-null
	 * Long. For example, an interval of 2 hours is 7200 seconds, and with 4 exams this yields 1800
	 * seconds, shown as 00:30:00. A zero count throws ArithmeticException from the long division.
	 */
	private PGInterval calcularTempoMedioPorConvenio(Registro registro, String campo) {
		long segundos = 0;
		long media = 0;

		segundos = getSegundosPorIntervalo(((PGInterval) registro.getValor(campo.toLowerCase())));
		long quantidadeExamesConvenio = (((Long) registro.getValor(campos[12].toLowerCase())));
		media = segundos
			/ quantidadeExamesConvenio;

		return getIntervaloPorSegundos(media);
	}

	/**
	 * Sums the field across every row and divides by the summed exam count, truncating. For
	 * example, 9000 seconds over 4 exams gives 2250, which is 00:37:30.
	 */
	private PGInterval calcularMediaTotalPorQuantidadeDeExames(String campo) {
		long segundosTotais = getSegundosTotaisDosRegistros(campo);
		int quantidadeTotalExames = getQuantidadeTotalDeExamesDosRegistros();
		long media = segundosTotais
			/ quantidadeTotalExames;

		return getIntervaloPorSegundos(media);
	}

	/**
	 * Divides twice with integer truncation, first by total exams and then by the DAO's count of
	 * days with requisitions. For example, 86400 seconds over 4 exams is 21600, and over 3 days
	 * that gives 7200, or 2 hours. Zero exams or zero days throw ArithmeticException.
	 */
	private PGInterval calcularMediaTempoTotalPorExameRequisicaoDia(String campo) throws SQLException {
		long media = 0;

		int quantidadeDiasComRequisicao = getQuantidadeDeDiasComRequisicao();
		long segundosTotais = getSegundosTotaisDosRegistros(campo);
		int quantidadeTotalExames = getQuantidadeTotalDeExamesDosRegistros();
		media = segundosTotais
			/ quantidadeTotalExames
			/ quantidadeDiasComRequisicao;

		return getIntervaloPorSegundos(media);
	}

	/**
	 * Scans every key of every row and matches names ignoring case. Rows whose value for the field
	 * is null add nothing.
	 */
	private long getSegundosTotaisDosRegistros(String campo) {
		long segundosTotais = 0;
		for (Registro registro : this.registros) {
			for (String reg : registro.getKeySet()) {
				segundosTotais += reg.equalsIgnoreCase(campo.toLowerCase()) ? getSegundosPorIntervalo(
					((PGInterval) registro.getValor(reg))) : 0;
			}
		}
		return segundosTotais;
	}

	/**
	 * Accumulates into an int from Long values. A null count for a matching key throws
	 * NullPointerException on unboxing.
	 */
	private int getQuantidadeTotalDeExamesDosRegistros() {
		int quantidadeTotalExames = 0;
		for (Registro registro : this.registros) {
			for (String reg : registro.getKeySet()) {
				quantidadeTotalExames += reg.equalsIgnoreCase(campos[12]) ? (((Long) registro.getValor(reg)))
					: 0;
			}
		}
		return quantidadeTotalExames;
	}

	/**
	 * Flattens the interval into seconds using the fixed 30-day month and 360-day year. For
	 * example, 1 month, 2 days and 03:04:05 gives 2592000 + 172800 + 10800 + 240 + 5 = 2775845.
	 * Fractional seconds are truncated by the compound assignment to a long. A null interval or a
	 * negative total yields 0.
	 */
	private long getSegundosPorIntervalo(PGInterval interval) {
		if (interval == null) {
			return 0;
		}
		long intervaloSegundos = 0;
		intervaloSegundos += interval.getSeconds();
		intervaloSegundos += (interval.getMinutes() * SEGUNDOS_MINUTO);
		intervaloSegundos += (interval.getHours() * SEGUNGOS_HORA);
		intervaloSegundos += (interval.getDays() * SEGUNDOS_DIA);
		intervaloSegundos += (interval.getMonths() * SEGUNDOS_MES);
		intervaloSegundos += (interval.getYears() * SEGUNDOS_ANO);
		if (intervaloSegundos < 0) {
			intervaloSegundos = 0;
		}
		return intervaloSegundos;
	}

	/**
	 * Greedily splits seconds back into years, months, days, hours and minutes, leaving the
	 * remainder as seconds. For example, 2775845 becomes 0 years, 1 month (183845 left), 2 days
	 * (11045 left), 3 hours (245 left), 4 minutes and 5 seconds. This reverses
	 * getSegundosPorIntervalo for non-negative input.
	 */
	private PGInterval getIntervaloPorSegundos(long intervaloSegundos) {
		int anos = (int) (intervaloSegundos / RelatorioTempoMedioAtendimentoService.SEGUNDOS_ANO);
		intervaloSegundos -= (anos * RelatorioTempoMedioAtendimentoService.SEGUNDOS_ANO);

		int meses = (int) (intervaloSegundos / RelatorioTempoMedioAtendimentoService.SEGUNDOS_MES);
		intervaloSegundos -= (meses * RelatorioTempoMedioAtendimentoService.SEGUNDOS_MES);

		int dias = (int) (intervaloSegundos / RelatorioTempoMedioAtendimentoService.SEGUNDOS_DIA);
		intervaloSegundos -= (dias * RelatorioTempoMedioAtendimentoService.SEGUNDOS_DIA);

		int horas = (int) (intervaloSegundos / RelatorioTempoMedioAtendimentoService.SEGUNGOS_HORA);
		intervaloSegundos -= (horas * RelatorioTempoMedioAtendimentoService.SEGUNGOS_HORA);

		int minutos = (int) (intervaloSegundos / RelatorioTempoMedioAtendimentoService.SEGUNDOS_MINUTO);
		intervaloSegundos -= (minutos * RelatorioTempoMedioAtendimentoService.SEGUNDOS_MINUTO);

		return new PGInterval(anos, meses, dias, horas, minutos, intervaloSegundos);
	}

	/**
	 * Uses only the hour, minute and second parts, taken as absolute values and zero-padded to two
	 * digits. An interval of 1 day and 2 hours therefore prints as 02:00:00. A null interval
	 * returns an empty string.
	 */
	private static String converterHorasDoIntervaloParaString(PGInterval interval) {
		if (interval == null) {
			return "";
		}
		StringBuilder buf = new StringBuilder();

		buf.append(Funcoes.preencheZero(Math.abs(interval.getHours()), 2)).append(":");
		buf.append(Funcoes.preencheZero(Math.abs(interval.getMinutes()), 2)).append(":");
		buf.append(Funcoes.preencheZero(Math.abs((int) interval.getSeconds()), 2));

		return buf.toString();
	}

	/**
	 * Produces text such as "0 Anos, 1 Meses, 2 Dias, 03:04:05", with only the time fields
	 * zero-padded. Unlike the hours-only formatter, a null interval returns null here rather than
	 * an empty string.
	 */
	private static String converterIntervaloParaString(PGInterval interval) {
		if (interval != null) {
			StringBuilder bi = new StringBuilder();
			bi.append(interval.getYears()).append(" Anos, ");
			bi.append(interval.getMonths()).append(" Meses, ");
			bi.append(interval.getDays()).append(" Dias, ");
			bi.append(Funcoes.preencheZero(interval.getHours(), 2)).append(":");
			bi.append(Funcoes.preencheZero(interval.getMinutes(), 2)).append(":");
			bi.append(Funcoes.preencheZero((int) interval.getSeconds(), 2));
			return bi.toString();
		}
		return null;
	}

	/**
	 * All three arrays must be non-null and non-empty. Their lengths are not compared with one
	 * another.
	 */
	private boolean medicoSelecionado() {
		return this.conselhosSelecionados != null
			&& this.conselhosSelecionados.length > 0
			&& this.ufsSelecionados != null
			&& this.ufsSelecionados.length > 0
			&& this.crmsSelecionados != null
			&& this.crmsSelecionados.length > 0;
	}

	/**
	 * Returns the internal array itself, so a caller that writes to it changes the column keys
	 * used by every later conversion.
	 */
	public String[] getCampos() {
		return campos;
	}

	public String[] getFiliaisSelecionadas() {
		return filiaisSelecionadas;
	}

	public void setFiliaisSelecionadas(String[] filiaisSelecionadas) {
		this.filiaisSelecionadas = filiaisSelecionadas;
	}

	public String[] getConveniosSelecionados() {
		return conveniosSelecionados;
	}

	public void setConveniosSelecionados(String[] conveniosSelecionados) {
		this.conveniosSelecionados = conveniosSelecionados;
	}

	public String[] getSetoresSelecionados() {
		return setoresSelecionados;
	}

	public void setSetoresSelecionados(String[] setoresSelecionados) {
		this.setoresSelecionados = setoresSelecionados;
	}

	public String[] getEstacoesSelecionadas() {
		return estacoesSelecionadas;
	}

	public void setEstacoesSelecionadas(String[] estacoesSelecionadas) {
		this.estacoesSelecionadas = estacoesSelecionadas;
	}

	public String[] getColetasSelecionadas() {
		return coletasSelecionadas;
	}

	public void setColetasSelecionadas(String[] coletasSelecionadas) {
		this.coletasSelecionadas = coletasSelecionadas;
	}

	public String[] getExamesSelecionados() {
		return examesSelecionados;
	}

	public void setExamesSelecionados(String[] examesSelecionados) {
		this.examesSelecionados = examesSelecionados;
	}

	public String[] getMateriaisSelecionados() {
		return materiaisSelecionados;
	}

	public void setMateriaisSelecionados(String[] materiaisSelecionados) {
		this.materiaisSelecionados = materiaisSelecionados;
	}

	public String[] getConselhosSelecionados() {
		return conselhosSelecionados;
	}

	public void setConselhosSelecionados(String[] conselhosSelecionados) {
		this.conselhosSelecionados = conselhosSelecionados;
	}

	public String[] getCrmsSelecionados() {
		return crmsSelecionados;
	}

	public void setCrmsSelecionados(String[] crmsSelecionados) {
		this.crmsSelecionados = crmsSelecionados;
	}

	public String[] getUfsSelecionados() {
		return ufsSelecionados;
	}

	public void setUfsSelecionados(String[] ufsSelecionados) {
		this.ufsSelecionados = ufsSelecionados;
	}

	public String[] getPacientesSelecionados() {
		return pacientesSelecionados;
	}

	public void setPacientesSelecionados(String[] pacientesSelecionados) {
		this.pacientesSelecionados = pacientesSelecionados;
	}

	public String[] getUsuariosSelecionados() {
		return usuariosSelecionados;
	}

	public void setUsuariosSelecionados(String[] usuariosSelecionados) {
		this.usuariosSelecionados = usuariosSelecionados;
	}

	public String getDataInicialInformada() {
		return dataInicialInformada;
	}

	public void setDataInicialInformada(String dataInicialInformada) {
		this.dataInicialInformada = dataInicialInformada;
	}

	public String getDataFinalInformada() {
		return dataFinalInformada;
	}

	public void setDataFinalInformada(String dataFinalInformada) {
		this.dataFinalInformada = dataFinalInformada;
	}

	public String getHoraInicialInformada() {
		return horaInicialInformada;
	}

	public void setHoraInicialInformada(String horaInicialInformada) {
		this.horaInicialInformada = horaInicialInformada;
	}

	public String getHoraFinalInformada() {
		return horaFinalInformada;
	}

	public void setHoraFinalInformada(String horaFinalInformada) {
		this.horaFinalInformada = horaFinalInformada;
	}

	/**
	 * Null until modeloPreenchido has run at least once.
	 */
	public ModeloGridTable getModelo() {
		return modelo;
	}
}
