package evtevex.laboratorio.triagem.soroteca.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public interface TuboContainer {

	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * list. final fixes only the reference, and the list itself stays modifiable.
	 */
	public final List<Tubo> listaTodosTubos = new ArrayList<Tubo>();

	public int getNumeroPosicoesVazias();

	public int getNumeroPosicoesOcupadas();

	public List<Tubo> getTubos();

	public List<Tubo> getTubosSelecionados();

	public void addTubo(Tubo tubo, boolean inserirNoBD);

	public void removerTubo(Tubo tubo);

	public void removerTodosTubos();

	public boolean isTuboAdicionado(Tubo tubo);

	public boolean isNumeroPosicoesLimitado();

	public JComponent getUI();

	public void addPanelInformacoes(Informacoes panel);

	public void mostrarInformacoesTubo(Tubo tubo);

	public void limparSelecao();

	public void selecionarTubo(Tubo tubo, boolean selecionar);

	public void selecionarTuboEtiquetaRepetida(Tubo tubo);

	/**
	 * Faz uma busca pelo tubo
	 * @param etiqueta O texto do tubo
	 * @return O tubo se foi encontrado ou null se não foi encontrado
	 */
	public Tubo localizarTubo(String etiqueta);

	/**
	 * Faz uma busca pelo tubo
	 * @param etiqueta O texto do tubo
	 * @return ArrayList com todos os tubos se foi encontrado ou null se não foi encontrado
	 */
	public ArrayList<Tubo> localizarTubos(String etiqueta);

	/**
	 * Cancelar o timer de atualização da validade do(s) tubo(s)
	 */
	public void cancelarTimer();

	/**
	 * Atualizar a validade do(s) tubo(s)
	 */
	public void atualizarValidadeTubos();
	
}
