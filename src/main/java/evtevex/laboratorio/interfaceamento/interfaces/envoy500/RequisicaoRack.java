/*
 * Gives the Envoy 500 its rack request screen by reusing the Targa 3000 Plus one unchanged;
 * nothing here adds state or behaviour.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * O Envoy 500 usa o mesmo protocolo do Targa 3000 Plus.
 */
public class RequisicaoRack extends evtevex.laboratorio.interfaceamento.interfaces.targa3000plus.RequisicaoRack {

	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip, ArrayList exames,
			int indexRequisicao, int indexNomePaciente, int indexExame, int indexRack, int indexTubo, int indexAparelho,
			int indexMaterial, boolean reenvio, PanelAbaAbstrata aba, int indexInterface, int indexCodigoApoiado, int tuboFilho) {
		// All fifteen arguments go to the parent in the same order; most are int column indexes,
		// so a swapped pair would compile but read the wrong column.
		super(parent, equip, exames, indexRequisicao, indexNomePaciente, indexExame, indexRack, indexTubo, indexAparelho,
				indexMaterial, reenvio, aba, indexInterface, indexCodigoApoiado, tuboFilho);
	}
}
