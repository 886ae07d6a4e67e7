package evtevex.laboratorio.recepcao.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Modelagem de um conjunto de entregas de material para exames,
 * de uma filial. Trata-se de uma lista não ordenada, e as entregas
 * são obtidas por busca linear
 */
public class ListaEntregas {

	private Integer filial;
	/**
	 * HashSet, so membership and replacement depend on DadosEntrega's equals and hashCode.
	 */
	private Set<DadosEntrega> dados;
	
	private ListaEntregas(Integer filial, Set<DadosEntrega> dados) {
		this.filial = filial;
		this.dados = dados;
	}
	
	/**
	 * Factory Method para criação de uma nova instância de Lista Entrega
	 * @param filial
	 * @return ListaEntregas
	 */
	public static ListaEntregas criar(Integer filial) {
		return new ListaEntregas(filial, new HashSet<DadosEntrega>());
	}
	
	/**
	 * Verifica se o exame/material existe na lista de entregas
	 * @param exame - Código do exame
	 * @param material - Abreviatura do material
	 * @return true, se existe a entrega na lista
	 */
	public boolean contains(String exame, String material) {
		for (DadosEntrega dado : dados) {
			// Matching ignores case and the requisition, so the same exam and material under any
			// requisition counts.
			if (dado.getCodigoExame().equalsIgnoreCase(exame) && dado.getAbreviaturaMaterial().equalsIgnoreCase(material)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Busca a entrega solicitada pelos dados informados
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @return DadosEntrega
	 */
	public DadosEntrega buscarEntrega(Integer requisicao, String exame, String material) {
		for (DadosEntrega dado : dados) {
			if (dado.getCodigoRequisicao().equals(requisicao) && 
				dado.getCodigoExame().equalsIgnoreCase(exame) && 
				dado.getAbreviaturaMaterial().equalsIgnoreCase(material)) {
				return dado;
			}
		}
		// When nothing matches, returns a placeholder with -1 codes and empty strings instead of
		// null.
		return new DadosEntrega(-1,"",-1,"","","",null);
	}
	
	/**
	 * Adiciona os dados da entrega à lista
	 * @param entrega - Dados da entrega
	 */
	public void adicionar(DadosEntrega entrega) {
		// Entries that fail dadosSaoValidos are dropped without notice.
		if (entrega.dadosSaoValidos()) {
			if (dados.contains(entrega)) {
				atualizarEntrega(entrega);
			} else {
				dados.add(entrega);	
			}
		}
	}
	
	private void atualizarEntrega(DadosEntrega entrega) {
		// Remove before add, because HashSet.add keeps the existing equal element and would
		// discard the newer data.
		dados.remove(entrega);
		dados.add(entrega);
	}
	
	/**
	 * Remove uma solicitação de entrega
	 * @param outra - DadosEntrega
	 */
	public void remover(DadosEntrega outra) {
		dados.remove(outra);
	}
	
	/**
	 * Busca a data/hora na lista de entregas
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @return String - Data/hora formatada
	 */
	public String getData(Integer requisicao, String exame, String material) {
		// Unlike contains and buscarEntrega, this comparison is case-sensitive. Returns an empty
		// string when there is no match.
		for (DadosEntrega entrega : dados) {
			if (entrega.getCodigoRequisicao().equals(requisicao) && 
				entrega.getCodigoExame().equals(exame) && 
				entrega.getAbreviaturaMaterial().equals(material)) {
				return entrega.getDataHoraFormatada();
			}
		}
		return "";
	}
	
	/**
	 * Iterator responsável por realizar as varreduras nos dados
	 * @return Iterator<DadosEntrega>
	 */
	public Iterator<DadosEntrega> getIterator() {
		// Iterates the live set. Removing through the iterator changes the list, and calling
		// adicionar during iteration can throw ConcurrentModificationException.
		return dados.iterator();
	}
	
	/**
	 * Limpa a lista e seus dados
	 */
	public void limpar() {
		dados.clear();
	}
	
	/* Getters */
	public Integer getFilial() {
		return filial;
	}
}
