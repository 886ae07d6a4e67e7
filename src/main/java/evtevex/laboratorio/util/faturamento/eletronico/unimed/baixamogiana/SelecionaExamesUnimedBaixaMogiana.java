package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.comum.dados.DadosExames;
import evtevex.laboratorio.util.faturamento.eletronico.unimedassis.SelecionaExamesUnimedAssis;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

/**
 * Seleção dos exames correspondentes a um procedimento autorizado pela Unimed Baixa Mogiana. É a
 * mesma tela da Unimed Assis; aqui só se adaptam a lista de exames da requisição e a chave do
 * código AMB dos registros ("AMBexame").
 */
public class SelecionaExamesUnimedBaixaMogiana extends SelecionaExamesUnimedAssis {

	public static SelecionaExamesUnimedBaixaMogiana novaInstancia(Object owner) {
		return owner instanceof Frame ? new SelecionaExamesUnimedBaixaMogiana((Frame) owner) : new SelecionaExamesUnimedBaixaMogiana((Dialog) owner);
	}

	public SelecionaExamesUnimedBaixaMogiana(Frame owner) {
		super(owner);
	}

	public SelecionaExamesUnimedBaixaMogiana(Dialog owner) {
		super(owner);
	}

	/**
	 * A tela retira da lista os exames que marca, então a lista do chamador é usada diretamente
	 * quando já é um ArrayList.
	 */
	public void setExamesJaAdicionadosRequisicao(List<DadosExames> examesGridRequisicao) {
		super.setExamesJaAdicionadosRequisicao(examesGridRequisicao instanceof ArrayList ? (ArrayList<DadosExames>) examesGridRequisicao
				: new ArrayList<>(examesGridRequisicao));
	}

	/**
	 * Os registros da Baixa Mogiana trazem o código AMB em "AMBexame"; a tela o mostra a partir de
	 * "exame".
	 */
	@Override
	public void setExames(List<Registro> exames) {
		for (Registro registro : exames) {
			if (registro.getValor("exame") == null) {
				registro.setValor("exame", registro.getValor("AMBexame"));
			}
		}
		super.setExames(exames);
	}
}
