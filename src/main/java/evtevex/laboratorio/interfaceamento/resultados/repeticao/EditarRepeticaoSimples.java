/*
 * Loads and saves the repeat review for an exam that has only one result. instanciaExameELista
 * reads the quantitative, qualitative and repeat fields into a single MembroExame row. salvaDados
 * writes the row's quantitative and qualitative values back, clears the repeat field and persists
 * the exam through the given Statement.
 */
package evtevex.laboratorio.interfaceamento.resultados.repeticao;

import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * Gera a repeticao do exame simples, deve ser usado quando o exame individual possui
 * somente um resultado
 *
 */
public class EditarRepeticaoSimples extends AbstractEditarRepeticao {

	public EditarRepeticaoSimples(JFrame parent, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo) {
		super(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
	}

	@Override
	public void instanciaExameELista(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws Exception {
		lista = new ArrayList<MembroExame>();
		exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		ExameMaterial exa = new ExameMaterial(exa_codigo, new Integer(mco_codigo));
		String quanti = (String)exame.getValor("resultado_quantitativo");
		String quali  = (String)exame.getValor("resultado_qualitativo");
		String repet =  (String)exame.getValor("repeticao_quantitativo");
		lista.add(new MembroExame(exa, quanti, quali, repet));
	}

	@Override
	public void salvaDados(Statement st) throws SQLException {
		// Relies on instanciaExameELista having added the single row; an empty list makes get(0)
		// throw.
		MembroExame membro = lista.get(0);
		exame.setValor("resultado_quantitativo", membro.getQuanti());
		exame.setValor("resultado_qualitativo", membro.getQuali());
		// The repeat value is not written back but set to null, so it is cleared in the saved
		// exam.
		exame.setValor("repeticao_quantitativo", null);
		exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
	}
}
