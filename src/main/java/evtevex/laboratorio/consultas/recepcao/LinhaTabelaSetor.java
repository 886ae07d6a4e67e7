/*
 * Accumulates per-sector counts of exams to do and late exams, plus each exam's duration in
 * milliseconds. The mean duration is cached and only recomputed after a new duration arrives, and
 * the total forecast multiplies that mean by the to-do count.
 */
package evtevex.laboratorio.consultas.recepcao;

import evtevex.util.Intervalo;

import java.util.ArrayList;
import java.util.List;

/**
 * Informações atualizadas sobre o status de exame por setor.
 */
class LinhaTabelaSetor {

	private int filial;
	private int codigoSetor;
	private String descricaoSetor;
	private Integer aFazer;
	private int atrasados;
	
	private List<Long> duracaoExames; // em milisegundos
	/**
	 * Marks the cached mean as stale, so the getters recompute it only when a duration has been
	 * added since the last calculation.
	 */
	private boolean duracaoExamesAlterada = false;
	private Intervalo duracaoMediaExames;

	public LinhaTabelaSetor(int filial, int codigoSetor) {
		this.filial = filial;
		this.codigoSetor = codigoSetor;
		this.aFazer = 0;
		this.atrasados = 0;
		this.duracaoExames = new ArrayList<Long>();
	}

	public void setDescricaoSetor(String descricaoSetor) {
		this.descricaoSetor = descricaoSetor;
	}

	public Integer getFilial() {
		return filial;
	}

	public Integer getCodigoSetor() {
		return codigoSetor;
	}
	
	public void addAFazer() {
		this.aFazer++;
	}
	
	public void addAtrasado() {
		this.atrasados++;
	}
	
	public void addDuracaoExame(long duracaoEmMilisegundos) {
		duracaoExamesAlterada = true;
		duracaoExames.add(duracaoEmMilisegundos);
	}
	
	public String getDescricaoSetor() {
		return descricaoSetor;
	}
	
	public Integer getAFazer() {
		return aFazer;
	}
	
	public Integer getAtrasados() {
		return atrasados;
	}

	/**
	 * Recomputes on first use or after a new duration; otherwise returns the same cached
	 * Intervalo.
	 */
	public Intervalo getDuracaoMediaExames() {
		if(duracaoExamesAlterada || duracaoMediaExames == null)
			calculaDuracaoMediaExames();
		return duracaoMediaExames;
	}

	/**
	 * Example: durations of 30 and 60 minutes give a 45-minute mean, and 4 exams to do give a
	 * 3-hour forecast. With no durations the forecast is zero whatever aFazer is.
	 */
	public Intervalo getPrevisaoTotal() {
		if(duracaoExamesAlterada || duracaoMediaExames == null)
			calculaDuracaoMediaExames();
		return new Intervalo(duracaoMediaExames.getMilisegundos() * aFazer);
	}

	private void calculaDuracaoMediaExames() {
		long mili = 0;
		for(long duracao: duracaoExames) {
			mili += duracao;
		}
		// se não tem nenhum procedimento naquele setor, tempo médio fica 0.
		mili = duracaoExames.isEmpty() ? 0 : mili / duracaoExames.size();
		duracaoMediaExames = new Intervalo(mili);
		duracaoExamesAlterada = false;
	}
}
