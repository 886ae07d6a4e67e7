/*
 * Loads a coagulation-type composite exam and turns its stored values into editable rows for the
 * base dialog. When split child exams with situation 4 exist, their fields are grouped per child
 * exam and material. Otherwise, all fields go into one group. On save, each row with a non-blank
 * previous quantity writes its final-field text back into the `Exame` before `Exame.salvaDados`
 * persists it.
 */
package evtevex.laboratorio.interfaceamento.resultados.repeticao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.CamposCoagulacao;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JFrame;

public class EditarRepeticaoComposta extends AbstractEditarRepeticaoComposta {

	BDExame[] examesFilhos = null;

	public EditarRepeticaoComposta(JFrame parent, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo) {
		super(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
	}

	@Override
	public void instanciaExameELista(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws Exception {
		Conexao.getStatement();

		this.exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		BDExame[] temp = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Map<String, Object> valores = this.exame.getDados();
		ArrayList<String> listaOrdenada = new ArrayList<String>();
		for (String k : valores.keySet()) {
			listaOrdenada.add(k);
		}
		// Sorting the data keys makes the rows appear in alphabetical order within each group.
		Collections.sort(listaOrdenada);

		if (temp.length > 0) {
			examesFilhos = temp;

			for (BDExame exm : temp) {
				// situacao 4: exame desmembrado
				if (exm.getSituacao().intValue() == 4) {
					this.setDesmembrado(true);
					String exa_kodigo = exm.getExame();
					String mco_kodigo = exm.getMaterial();
					String keyAux = null;
					for (String key : listaOrdenada) {
						// Repetition and flag entries are read alongside their base field, not
						// shown as rows; a field belongs to a child when its key contains that
						// child's exam code.
						if (!key.contains("repeticao") && !key.contains("flag") && key.contains(exa_kodigo)) {
							if (keyAux == null) {
								// The group is created lazily, so a child with no matching field
								// gets no group.
								keyAux = exa_kodigo + "_" + mco_kodigo;
								lista.put(keyAux, new LinkedList<MembroExamesComposto>());
							}

							ExameMaterial exa = new ExameMaterial(exa_kodigo, new Integer(mco_kodigo));
							// A key such as `A@B` finds its repeated value under `A_repeticao@B`.
							String parametroRepeticao = key.replace("@", "_repeticao@");
							String repet = (String) exame.getValor(parametroRepeticao);

							// The field type comes from the part of the key before `@`.
							exa.setCampoExame(CamposCoagulacao.getValue(key.substring(0, key.indexOf("@"))));
							if (lista.containsKey(keyAux)) {
								lista.get(keyAux).add(new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key));
							}
						}
					}
				}
			}
		} else {
			ExameMaterial exa = null;
			String keyAux = null;
			LinkedList<MembroExamesComposto> listaCampos = new LinkedList<MembroExamesComposto>();
			for (String key : listaOrdenada) {
				if (!key.contains("repeticao") && !key.contains("flag")) {
					// The single group is keyed by the first qualifying key in sorted order. If no
					// key qualifies, the empty list is stored under a null key, which `HashMap`
					// accepts.
					if (keyAux == null) {
						keyAux = key;
					}
					// Without a split, a key such as `A` finds its repeated value under
					// `A_repeticao`.
					String repet = (String) exame.getValor(key + "_" + "repeticao");
					exa = new ExameMaterial(exa_codigo, new Integer(mco_codigo));
					exa.setCampoExame(CamposCoagulacao.getValue(key));
					listaCampos.add(new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key));
				}
			}
			lista.put(keyAux, listaCampos);
		}
	}

	@Override
	public void salvaDados(Statement st) throws Exception {
		atualizaValores();
		this.exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
	}

	private void atualizaValores() {
		for (String key : lista.keySet()) {
			LinkedList<MembroExamesComposto> itens = lista.get(key);
			for (MembroExamesComposto item : itens) {
				// Spaces, dots and commas are stripped before the blank test; for example
				// `1.234,5` becomes `12345` and is kept, while `" , ."` becomes empty and the row
				// is skipped.
				String valor = StringUtil.limpaString(item.getQuanti(), new String[] {" ", ".", ","});
				if (!Funcoes.textoVazio(valor)) {
					// Only the final-result field is written back, under the data key the row was
					// built from.
					exame.setValor(item.parametro, item.campoFinal.getText());
				}
			}
		}
	}
}
