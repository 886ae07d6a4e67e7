/*
 * Builds and saves the repeat-review rows for a grouped exam whose child results are stored in the
 * parent exam under per-child field names. instanciaExameELista creates one MembroExame row for
 * each child with status 4 and reads its quantitative, qualitative and repeat values through names
 * built by Exame.montaCampoExameFilho. salvaDados writes the rows back under the same names, then
 * persists the exam through the given Statement.
 */
package evtevex.laboratorio.interfaceamento.resultados.repeticao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;

public class EditarRepeticaoGrupo extends AbstractEditarRepeticao {

	public EditarRepeticaoGrupo(final JFrame parent, final String fil_codigo, final String int_codigo, final String req_codigo, final String exa_codigo, final String mco_codigo, final String rec_codigo, final String pac_nome, final String usr_codigo) {
		super(parent,  fil_codigo,  int_codigo,  req_codigo,  exa_codigo,  mco_codigo,  rec_codigo,  pac_nome, usr_codigo);
	}

	@Override
	public void instanciaExameELista(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws Exception{
		Conexao.getStatement();
		// The list is rebuilt on each call, so repeated loads do not accumulate rows.
		lista = new ArrayList<MembroExame>();
		exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		BDExame[] temp;
		temp = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		for(BDExame exm : temp) {
			// Children with any other status get no row, so nothing is written back for them on
			// save.
			if(exm.getSituacao().intValue() == 4) {
				String exa_kodigo = exm.getExame();
				String mco_kodigo = exm.getMaterial();
				ExameMaterial exa = new ExameMaterial(exa_kodigo, new Integer(mco_kodigo));
				String quanti = (String)exame.getValor(Exame.montaCampoExameFilho(exa_kodigo, mco_kodigo, "resultado_quantitativo"));
				String quali  = (String)exame.getValor(Exame.montaCampoExameFilho(exa_kodigo, mco_kodigo, "resultado_qualitativo"));
				String repet =  (String)exame.getValor(Exame.montaCampoExameFilho(exa_kodigo, mco_kodigo, "repeticao_quantitativo"));
				lista.add(new MembroExame(exa, quanti,  quali, repet));
			}
		}
	}

	@Override
	public void salvaDados(Statement st) throws SQLException{
	    //Atualiza Valores das Listas
	    atualizaGrupo();
	    exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
    }

	/**
	 * The quantitative field receives getQuanti when that value still has characters after spaces,
	 * dots and commas are removed, and getRepet otherwise; for example, " . " counts as empty. The
	 * qualitative and repeat fields are always overwritten with the row's values.
	 */
	private void atualizaGrupo(){
		for(MembroExame item : lista) {
			String valor =  StringUtil.limpaString(item.getQuanti(), new String[]{" ", ".", ","});
			if (!Funcoes.textoVazio(valor)) {
				exame.setValor(Exame.montaCampoExameFilho(item.getExame(), item.getMaterial(), "resultado_quantitativo"), item.getQuanti());
			} else {
				exame.setValor(Exame.montaCampoExameFilho(item.getExame(), item.getMaterial(), "resultado_quantitativo"), item.getRepet());
			}
		    exame.setValor(Exame.montaCampoExameFilho(item.getExame(), item.getMaterial(), "resultado_qualitativo"), item.getQuali());
		    exame.setValor(Exame.montaCampoExameFilho(item.getExame(), item.getMaterial(), "repeticao_quantitativo"), item.getRepet());
		}

	}
}
