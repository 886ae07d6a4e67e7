/*
 * Registry of the available actions, searched by event type, internal name or friendly name.
 */
package evtevex.laboratorio.configurador.acoes;

import java.util.ArrayList;

public class FabricaAcoes {

	/**
	 * Builds new instances on every call, so each lookup returns a fresh object;
	 * AcaoGrupoSanguineo is the only entry.
	 */
	public static AbstractAcoes[] getTodasAcoes() {
		return new AbstractAcoes[]{new AcaoGrupoSanguineo() };
	}
	
	public static ArrayList<AbstractAcoes> getAcoesTipoEvento(AbstractAcoes.TiposEventosAcoes tipo) {
		ArrayList<AbstractAcoes> retorno = new ArrayList<AbstractAcoes>();
		AbstractAcoes[] acoes = getTodasAcoes();
		for (AbstractAcoes acao: acoes)
			if (acao.getTipoEvento().equals(tipo))
				retorno.add(acao);
		
		// Returns null, not an empty list, when no action has that event type.
		if (retorno.size() > 0)
			return retorno;
		
		return null;
	}


	/**
	 * Exact, case-sensitive match; null when no action has that name.
	 */
	public static AbstractAcoes getAcaoNomeInterno(String nomeInterno) {
		AbstractAcoes[] acoes = getTodasAcoes();
		for (AbstractAcoes acao: acoes)
			if (acao.getNomeInternoAcao().equals(nomeInterno))
				return acao;
		return null;
	}

	public static AbstractAcoes getAcaoNomeAmigavel(String nomeAmigavel) {
		AbstractAcoes[] acoes = getTodasAcoes();
		for (AbstractAcoes acao: acoes)
			if (acao.getNomeAmigavelAcao().equals(nomeAmigavel))
				return acao;
		return null;
	}

}
