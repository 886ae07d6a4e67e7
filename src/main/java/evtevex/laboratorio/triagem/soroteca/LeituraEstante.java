package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.soroteca.util.DescritorIdentificacaoEstante;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.service.cadastro.triagem.EstanteService;
import evtevex.util.Funcoes;

import java.awt.Component;

/**
 * Localiza a estante da filial pelo código digitado ou pela identificação lida no leitor
 * (filial + geladeira + estante), avisando o usuário quando não encontra.
 */
class LeituraEstante {

	private LeituraEstante() {
	}

	/**
	 * @return a estante não descartada, ou null (o usuário já foi avisado)
	 */
	static EstanteBean ler(Component pai, String texto) throws Exception {
		if (Funcoes.textoVazio(texto)) {
			return null;
		}
		String codigo = texto.trim();
		DescritorIdentificacaoEstante descritor = DescritorIdentificacaoEstante.novaInstancia(codigo);
		if (descritor != null) {
			if (descritor.getFilial() != Integer.parseInt(Variaveis.filialPadrao)) {
				Funcoes.mensagem(pai, "A estante não pertence a esta filial.", Funcoes.MENSAGEM_AVISO);
				return null;
			}
			codigo = String.valueOf(descritor.getEstante());
		} else if (!codigo.matches("\\d+")) {
			Funcoes.mensagem(pai, "Código de estante inválido.", Funcoes.MENSAGEM_AVISO);
			return null;
		}

		EstanteBean estante = (EstanteBean) new EstanteService().get(Variaveis.filialPadrao, codigo);
		if (estante == null) {
			Funcoes.mensagem(pai, "Estante não encontrada ou descartada.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		if (descritor != null && estante.getGeladeira() != null
				&& estante.getGeladeira().getCodigo().intValue() != descritor.getGeladeira()) {
			Funcoes.mensagem(pai, "A identificação lida não corresponde à geladeira atual da estante.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		return estante;
	}

	/**
	 * Texto "código - descrição" da geladeira da estante; vazio quando não está em geladeira
	 */
	static String descricaoGeladeira(EstanteBean estante) {
		if (estante == null || estante.getGeladeira() == null) {
			return "";
		}
		String descricao = estante.getGeladeira().getDescricao();
		return estante.getGeladeira().getCodigo() + (Funcoes.textoVazio(descricao) ? "" : " - " + descricao);
	}

	static String descricaoPrateleira(EstanteBean estante) {
		return estante == null || estante.getPrateleira() == null ? "" : estante.getPrateleira().getCodigo();
	}
}
