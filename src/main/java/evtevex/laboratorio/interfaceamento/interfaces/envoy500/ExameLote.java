/*
 * Batch exam window for the Envoy 500, which adds nothing to the Targa 3000 Plus one and only
 * forwards its constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * O Envoy 500 usa o mesmo protocolo do Targa 3000 Plus.
 */
public class ExameLote extends evtevex.laboratorio.interfaceamento.interfaces.targa3000plus.ExameLote {

	/**
	 * Arguments pass to the superclass in the same order, so a change to its signature must be
	 * mirrored here.
	 */
	public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente, int indexExame, int indexContador,
			AbstractInterfaceamento equipamento) {
		super(parent, exames, indexRequisicao, indexTubo, indexNomePaciente, indexExame, indexContador, equipamento);
	}
}
