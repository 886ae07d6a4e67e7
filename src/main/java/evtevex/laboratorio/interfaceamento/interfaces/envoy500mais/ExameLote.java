/*
 * Adds no behaviour to the envoy500 batch-exam class; its constructor forwards the parent frame,
 * exam list, column indexes and equipment to the superclass in the same order.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500mais;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ExameLote extends evtevex.laboratorio.interfaceamento.interfaces.envoy500.ExameLote {

	public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao,
			int indexTubo, int indexNomePaciente, int indexExame, int indexContador, AbstractInterfaceamento equipamento) {
		super(parent, exames, indexRequisicao, indexTubo, indexNomePaciente, indexExame,indexContador,equipamento);
	}
	
}
