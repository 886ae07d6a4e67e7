/*
 * Pulls material codes, exam codes and requisition numbers out of ExameRequisicaoVO lists, either
 * for one requisition or for the whole list. Results come back as string lists, Integer lists or
 * int arrays, and keep list order and duplicates.
 */
package evtevex.laboratorio.util.impressao.exame;

import evtevex.model.vo.recepcao.ExameRequisicaoVO;

import java.util.ArrayList;
import java.util.List;

public class ExameRequisicaoListHandler {

	public List<String> extrairMateriais(String requisicao, List<ExameRequisicaoVO> exames){
		List<String> materiais = new ArrayList<>();
		// Matches by comparing the requisition's text with requisicao, ignoring case. So 05 does
		// not match requisition 5 here, while extrairMateriaisArray, which parses requisicao, does
		// match it.
		for (ExameRequisicaoVO exame : exames) {
			toString();
			if(String.valueOf(exame.getRequisicao()).equalsIgnoreCase(requisicao)){
				materiais.add(String.valueOf(exame.getMaterial().getCodigo()));
			}
		}
		return materiais;
	}

	public int[] extrairMateriaisArray(String requisicao, List<ExameRequisicaoVO> exames){		
		// Sized by count first, which uses the same match as the loop below, so the array has no
		// spare or missing slots. A non-numeric requisicao throws NumberFormatException from
		// Integer.valueOf.
		int result[] = new int[count(requisicao, exames)];
		int i = 0;
		for (ExameRequisicaoVO exame : exames) {			
			if(exame.getRequisicao().equals(Integer.valueOf(requisicao))){
				result[i] = exame.getMaterial().getCodigo();
				i++;
			}
		}	
		return result;
	}

	private int count(String requisicao, List<ExameRequisicaoVO> exames){
		int qtdExames = 0;
		for (ExameRequisicaoVO exame : exames) {			
			if(exame.getRequisicao().equals(Integer.valueOf(requisicao))){
				qtdExames++;
			}
		}
		return qtdExames;
	}

	/**
	 * Uses the same text match as extrairMateriais, but collects exam codes.
	 */
	public List<String> extrairExames(String requisicao, List<ExameRequisicaoVO> exames){
		List<String> materiais = new ArrayList<>();
		for (ExameRequisicaoVO exame : exames) {
			toString();
			if(String.valueOf(exame.getRequisicao()).equalsIgnoreCase(requisicao)){
				materiais.add(exame.getExame().getCodigo());
			}
		}
		return materiais;
	}

	public List<String> extrairMateriais(List<ExameRequisicaoVO> exames){
		List<String> materiais = new ArrayList<>();
		for (ExameRequisicaoVO exame : exames) {
			materiais.add(String.valueOf(exame.getMaterial().getCodigo()));
		}
		return materiais;
	}

	public List<Integer> extrairMateriaisInteger(List<ExameRequisicaoVO> exames){
		List<Integer> materiais = new ArrayList<>();
		for (ExameRequisicaoVO exame : exames) {
			materiais.add(exame.getMaterial().getCodigo());
		}
		return materiais;
	}

	public List<String> extrairExames(List<ExameRequisicaoVO> exames){
		List<String> examesString = new ArrayList<>();
		for (ExameRequisicaoVO exame : exames) {
			examesString.add(exame.getExame().getCodigo());
		}
		return examesString;
	}

	public List<String> extrairRequisicoes(List<ExameRequisicaoVO> exames){
		List<String> requisicoes = new ArrayList<>();
		for (ExameRequisicaoVO exame : exames) {
			requisicoes.add(String.valueOf(exame.getRequisicao()));
		}
		return requisicoes;
	}

	/**
	 * Returns the smallest getCodigo value as text, not a requisition number; an empty list gives
	 * the starting value, 2147483647.
	 */
	public String extrairRequisicaoPai(List<ExameRequisicaoVO> exames){
		Integer menor = Integer.MAX_VALUE;
		for (ExameRequisicaoVO exame : exames) {
			if(exame.getCodigo() < menor){
				menor = exame.getCodigo();
			}
		}
		return String.valueOf(menor);
	}

	/**
	 * buscar no array, um objeto com o codigo de requisicao igual ao informado.
	 * Retorna o objeto caso encontre, e um objeto vazio, caso nao encontre.
	 */
	public ExameRequisicaoVO findByID(Integer requisicao, List<ExameRequisicaoVO> exames){
		// Returns the first match, so later entries with the same requisition are never reached.
		for (ExameRequisicaoVO exame : exames) {
			if(exame.getRequisicao().equals(requisicao)){
				return exame;
			}
		}
		return new ExameRequisicaoVO();
	}

	public int[] extrairMateriaisArray(List<ExameRequisicaoVO> exames){		
		// No filter here: one slot per list element, in list order.
		int result[] = new int[exames.size()];
		int i = 0;
		for (ExameRequisicaoVO exame : exames) {						
			result[i] = exame.getMaterial().getCodigo();
			i++;
		}	
		return result;
	}

}
