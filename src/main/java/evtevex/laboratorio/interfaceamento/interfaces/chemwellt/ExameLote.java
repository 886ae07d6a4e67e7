/*
 * Chemwellt variant of the Chemwell batch exam dialog. Its constructor passes the parent frame,
 * exam list, the request, tube, patient name, exam and counter column indexes, and the equipment
 * to the Chemwell constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.chemwellt;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;

import java.util.ArrayList;

import javax.swing.JFrame;

public class ExameLote extends evtevex.laboratorio.interfaceamento.interfaces.chemwell.ExameLote {

	public ExameLote(JFrame parent, ArrayList exames, int indexRequisicao, int indexTubo, int indexNomePaciente, int indexExame,
			int indexContador, AbstractInterfaceamento equipamento, int indexMaterial, int indexInterface, boolean localizaExameCurva) {
		super(parent, exames, indexRequisicao, indexTubo, indexNomePaciente, indexExame, indexContador, equipamento);
	}

}
