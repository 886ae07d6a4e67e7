/*
 * Repetition editor for composite HumalytePlus5 exams. instanciaExameELista fills the inherited
 * lista with groups of MembroExamesComposto, each pairing a stored value with its repetition
 * value. salvaDados copies the edited fields back into the Exame and saves it. Groups come from
 * split child exams in situation 3, or, when the exam has no children, from all value keys of the
 * exam itself.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.CamposCoagulacao;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.AbstractEditarRepeticaoComposta;
import evtevex.laboratorio.interfaceamento.resultados.repeticao.MembroExamesComposto;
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

	public EditarRepeticaoComposta(JFrame parent, String filCodigo, String intCodigo, String reqCodigo, String exaCodigo, String mcoCodigo,
			String recCodigo, String pacNome, String usrCodigo) {
		super(parent, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo, pacNome, usrCodigo);
	}

	@Override
	public void instanciaExameELista(String filCodigo, String intCodigo, String reqCodigo, String exaCodigo, String mcoCodigo,
			String recCodigo) throws Exception {
		exame = new Exame(filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
		BDExame[] temp = BDUtil.getDesmExamesFilhos(filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
		Map<String, Object> valores = exame.getDados();
		ArrayList<String> listaOrdenada = new ArrayList<>();

		for (String k : valores.keySet()) {
			listaOrdenada.add(k);
		}

		// Keys are sorted so the fields appear in a fixed order. The sort is case-sensitive, so K,
		// Na, CL, CA and pH come out as CA, CL, K, Na, pH.
		Collections.sort(listaOrdenada);
		if (temp.length > 0) {
			for (BDExame exm : temp) {
				// Only children in situation 3 are listed, and finding one marks the exam as
				// split.
				if (exm.getSituacao().intValue() == 3) {
					setDesmembrado(true);
					String exaKodigo = exm.getExame();
					String mcoKodigo = exm.getMaterial();
					String keyAux = null;
					for (String key : listaOrdenada) {
						if (!key.contains("repeticao") && !key.contains("flag")) {
							// Each child gets one group, keyed by exam code, underscore and
							// material code, created on the child's first matching key.
							if (key.contains(exaKodigo)) {
								if (keyAux == null) {
									keyAux = exaKodigo + "_" + mcoKodigo;
									lista.put(keyAux, new LinkedList<MembroExamesComposto>());
								}
								ExameMaterial exa = new ExameMaterial(exaKodigo, new Integer(mcoKodigo));
								// Keys in this branch carry an @. The repetition value sits under
								// the same key with repeticao_ inserted before the @, and the text
								// before the @ is looked up in CamposCoagulacao to label the
								// field.
								String parametroRepeticao = key.replace("@", "repeticao_@");
								String repet = (String) exame.getValor(parametroRepeticao);
								exa.setCampoExame(CamposCoagulacao.getValue(key.substring(0, key.indexOf("@"))));
								if (lista.containsKey(keyAux)) {
									lista.get(keyAux).add(new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key));
								}
							}
						}
					}
				}
			}
		} else {
			ExameMaterial exa = null;
			String keyAux = null;
			// With no children, every value key goes into a single group named after the first key
			// in sorted order, e.g. CA; for key K the repetition value is read from repeticao_K.
			LinkedList<MembroExamesComposto> listaCampos = new LinkedList<>();
			for (String key : listaOrdenada) {
				if (!key.contains("repeticao") && !key.contains("flag")) {
					if (keyAux == null) {
						keyAux = key;
					}
					String repet = (String) exame.getValor("repeticao_" + key);
					exa = new ExameMaterial(exaCodigo, new Integer(mcoCodigo));
					exa.setCampoExame(CamposHumalytePlus5.getValue(key));
					listaCampos.add(new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key));
				}
			}
			lista.put(keyAux, listaCampos);
		}

	}

	@Override
	public void salvaDados(Statement st) throws Exception {
		// Values must be copied into the Exame before it is saved, or the edits made in the dialog
		// would not be written.
		atualizaValores();
		exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
	}

	private void atualizaValores() {
		for (String key : lista.keySet()) {
			LinkedList<MembroExamesComposto> itens = lista.get(key);
			// A member overwrites the stored value with the text of its final field only if its
			// quantity still has text after StringUtil.limpaString with space, dot and comma;
			// other members leave what the Exame already holds.
			for (MembroExamesComposto item : itens) {
				String valor = StringUtil.limpaString(item.getQuanti(), new String[] { " ", ".", "," });
				if (!Funcoes.textoVazio(valor)) {
					exame.setValor(item.getParametro(), item.getCampoFinal().getText());
				}
			}
		}
	}

}
