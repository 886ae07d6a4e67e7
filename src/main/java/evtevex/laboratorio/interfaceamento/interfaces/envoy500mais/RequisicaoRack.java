/*
 * Subclasses the envoy500 rack requisition class with no new behaviour.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500mais;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class RequisicaoRack extends evtevex.laboratorio.interfaceamento.interfaces.envoy500.RequisicaoRack {

	/**
	 * Every argument, from the exam list and column indexes to the resend flag, tab, interface and
	 * support-code indexes and the child-tube value, goes to the superclass in the same order.
	 */
	public RequisicaoRack(JFrame parent, AbstractInterfaceamento equip,
			ArrayList exames, int indexRequisicao, int indexNomePaciente,
			int indexExame, int indexRack, int indexTubo, int indexAparelho, int indexMaterial,
			boolean reenvio, PanelAbaAbstrata aba, int indexInterface, int indexCodigoApoiado,
			int tuboFilho) {
		super(parent, equip, exames, indexRequisicao, indexNomePaciente,
				indexExame, indexRack, indexTubo, indexAparelho, indexMaterial,
				reenvio, aba, indexInterface, indexCodigoApoiado, tuboFilho);
	}
	
	

}
