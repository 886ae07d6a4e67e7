/*
 * Passes lookups and updates from the screen to ExameLaboratorioExternoDao. atualizar updates the
 * exams one at a time in set order and stops at the first failure. Updates already done before
 * that failure are not undone here.
 */
package evtevex.laboratorio.cadastro.exame.externo;

import evtevex.laboratorio.cadastro.exame.ExameMaterial;

import java.util.HashSet;
import java.util.List;

public class ExameLaboratorioExternoService {
    
    private ExameLaboratorioExternoDao dao;
    
    public ExameLaboratorioExternoService() {
        dao = new ExameLaboratorioExternoDao();
    }

    public List<ExameMaterial> buscarTodos(Integer filial, Integer labExterno) throws LaboratorioExternoException {
        return dao.buscarTodos(filial, labExterno);
    }

    /**
     * Iteration order of the HashSet decides which exams were already written when an exception
     * stops the loop.
     */
    public void atualizar(HashSet<ExameMaterial> exames) throws LaboratorioExternoException {
        for (ExameMaterial exame : exames) {
            dao.atualizar(exame);
        }
    }

}
