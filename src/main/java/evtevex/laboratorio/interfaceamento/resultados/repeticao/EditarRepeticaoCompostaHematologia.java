/*
 * Builds and saves the repeat-review rows for a hematology composite exam. instanciaExameELista
 * loads the exam and sorts its data keys alphabetically. It turns each result key into a
 * MembroExamesComposto row that pairs the stored value with the repeat value, grouping the rows in
 * the inherited lista map: one group per child exam when the exam has been split into children, or
 * a single group otherwise. salvaDados copies each row's edited final field back into the exam
 * under the row's data key, then the exam persists itself through the given Statement, so
 * instanciaExameELista must run first.
 */
package evtevex.laboratorio.interfaceamento.resultados.repeticao;

import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.Exame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Gera repeticao dos dados de hematologia
 *
 */
public class EditarRepeticaoCompostaHematologia extends AbstractEditarRepeticaoComposta {
	
	/**
	 * Set only when the child lookup returns at least one exam; for an exam with no children it
	 * stays null.
	 */
	private transient BDExame[] examesFilhos = null;
	
	public EditarRepeticaoCompostaHematologia(JFrame parent, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo, String pac_nome, String usr_codigo) {
		super(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
	}
	
	@Override
	public void instanciaExameELista(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws Exception {
		exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		BDExame[] temp = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
		Map<String, Object> valores = exame.getDados();
		// Keys are copied and sorted, so rows appear in alphabetical key order and the first
		// qualifying key in the single-group branch is deterministic.
		ArrayList<String> listaOrdenada = new ArrayList<String>();
		for(String k : valores.keySet()) {
			listaOrdenada.add(k);
		}
		Collections.sort(listaOrdenada);
    	// A non-empty child array selects the per-child branch; an empty one treats the whole exam
    	// as one group.
    	if(temp.length > 0) {
    		examesFilhos = temp;
    		Map<String, String> camposEquipamento = getCamposHematologia();
    		for(BDExame exm : temp) {
				// Only children with status 4 produce rows, and such a child marks the screen as
				// split; children with any other status are ignored.
				if(exm.getSituacao().intValue() == 4) { 
					this.setDesmembrado(true);
					String exaKodigo = exm.getExame();
					String mcoKodigo = exm.getMaterial();
					String keyAux = null;
					for(String key : listaOrdenada) {
						// Repeat, flag and rack-position keys are skipped because they are not
						// results, and keys that lack this child's exam code belong to other
						// children.
						if(key.contains("repeticao") || key.contains("flag") || !key.contains(exaKodigo) || key.contains("rack_position")) {
							continue;
						}
						// The group list is created only when a matching key is found, so a child
						// with no result keys adds no empty group; for child code HEMO with
						// material 1 the group key is HEMO_1.
						if(keyAux == null) {
							keyAux = exaKodigo+"_"+mcoKodigo;
				    		lista.put(keyAux, new LinkedList<MembroExamesComposto>());
						}
						ExameMaterial exa = new ExameMaterial(exaKodigo, new Integer(mcoKodigo));
						// The repeat value lives in a sibling key with _repeticao inserted before
						// the '@', so hgb@HEMO reads hgb_repeticao@HEMO.
						String parametroRepeticao = key.replace("@", "_repeticao@");
						String repet = (String)exame.getValor(parametroRepeticao);
						// The label is looked up by the part before '@', so hgb gives Hemoglobina;
						// every matching key must contain '@', because indexOf returning -1 makes
						// substring throw.
						String campo = camposEquipamento.get(key.substring(0, key.indexOf("@")));
						// Keys that have no label in the hematology map show the raw key instead.
						exa.setCampoExame(!Funcoes.textoVazio(campo)?campo:key);
						if(lista.containsKey(keyAux)) {
							// valores.get(key) must be non-null, since toString is called on it.
							lista.get(keyAux).add(new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key));
						}
					}
    			}
    		}
    	} else {
    		ExameMaterial exa = null;
    		String keyAux = null;
    		LinkedList<MembroExamesComposto> listaCampos = new LinkedList<MembroExamesComposto>();
    		Map<String, String> camposEquipamento = getCamposHematologia();
    		for(String key : listaOrdenada) {
				if(key.contains("repeticao") || key.contains("flag") || key.contains("rack_position")) {
					continue;
				}
				// All rows share one group, keyed by the first non-skipped key in sorted order.
				if(keyAux == null) {
					keyAux = key;
				}
				// In this branch the repeat key is the plain key plus _repeticao, so hgb reads
				// hgb_repeticao.
				String repet = (String)exame.getValor(key+"_"+"repeticao");
				exa = new ExameMaterial(exa_codigo, new Integer(mco_codigo));
				String campo = camposEquipamento.get(key);
				exa.setCampoExame(!Funcoes.textoVazio(campo)?campo:key);
				listaCampos.add(new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key));
    		}
    		lista.put(keyAux, listaCampos);
    	}
	}
	
	@Override
	public void salvaDados(Statement st) throws Exception{
	    //Atualiza Valores das Listas
	    atualizaValores();
	    // Row values are copied into the exam first; otherwise the save would write the values
	    // loaded at start.
	    exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
    }
	
	/**
	 * For each row whose repeat value still has characters after spaces, dots and commas are
	 * removed, writes the final field's text under the row's data key. getQuanti returns the
	 * repeat label text. Rows whose repeat value is blank or only separators, such as " , ", keep
	 * their loaded value.
	 */
	private void atualizaValores() {
		for(@SuppressWarnings("rawtypes") Map.Entry l : lista.entrySet()) {
			LinkedList<MembroExamesComposto> itens = lista.get(l.getKey());
			for(MembroExamesComposto item : itens) {
				String valor =  StringUtil.limpaString(item.getQuanti(), new String[]{" ", ".", ","});
		    	if (!Funcoes.textoVazio(valor)) {
		    		exame.setValor(item.parametro, item.campoFinal.getText());
        		}
			}
		}
	}
	
	/**
	 * Maps a field name to its display label: the part of a data key before '@', or the whole key.
	 * A new map is built on each call.
	 */
	private Map<String, String> getCamposHematologia() {
		Map<String, String> camposHematologia = new HashMap<String, String>();
		camposHematologia.put("leucocitos", "Leucócitos");
		camposHematologia.put("blastos_percentual", "Blastos %");
		camposHematologia.put("blastos_contagem", "Blastos #");
		camposHematologia.put("bastonados_percentual", "Bastonados %");
		camposHematologia.put("bastonados_contagem", "Bastonados #");
		camposHematologia.put("metamielocitos_percentual", "Meta-Mielócitos %");
		camposHematologia.put("metamielocitos_contagem", "Meta-Mielócitos #");
		camposHematologia.put("mielocitos_percentual", "Mielócitos %");
		camposHematologia.put("mielocitos_contagem", "Mielócitos #");
		camposHematologia.put("promielocitos_percentual", "Pró-Mielócitos %");
		camposHematologia.put("promielocitos_contagem", "Pró-Mielócitos #");
		camposHematologia.put("linfocitos_tipicos_percentual", "Linf. Típicos %");
		camposHematologia.put("linfocitos_tipicos_contagem", "Linf. Típicos #");
		camposHematologia.put("linfocitos_atipicos_percentual", "Linf. Atípicos %");
		camposHematologia.put("linfocitos_atipicos_contagem", "Linf. Atípicos #");
		camposHematologia.put("monocitos_percentual", "Monócitos %");
		camposHematologia.put("monocitos_contagem", "Monócitos #");
		camposHematologia.put("eosinofilos_percentual", "Eosinófilos %");
		camposHematologia.put("eosinofilos_contagem", "Eosinófilos #");
		camposHematologia.put("basofilos_percentual", "Basófilos %");
		camposHematologia.put("basofilos_contagem", "Basófilos #");
		camposHematologia.put("neutrofilo_percentual", "Neutrófilos (Segmentados) %");
		camposHematologia.put("neutrofilo_contagem", "Neutrófilos (Segmentados) #");
		camposHematologia.put("naocorada_percentual", "Célula Não Corada %");
		camposHematologia.put("naocorada_contagem", "Célula Não Corada #");
		camposHematologia.put("granulocitos_percentual", "Granulócitos %");
		camposHematologia.put("granulocitos_contagem", "Granulócitos #");
		camposHematologia.put("celulas_media_percentual", "Células Médias %");
		camposHematologia.put("celulas_media_contagem", "Células Médias #");
		// Both keys were already put above, so these later labels replace the earlier ones;
		// basophilia is also put twice, with the same label.
		camposHematologia.put("celulas_media_percentual", "Concentração Média %");
		camposHematologia.put("celulas_media_contagem", "Concentração Média #");
		camposHematologia.put("ig_percentual", "IG %");
		camposHematologia.put("ig_contagem", "IG #");
		camposHematologia.put("mxd_percentual", "MXD %");
		camposHematologia.put("mxd_contagem", "MXD #");
		camposHematologia.put("hemacias", "Hemácias (Eritrócitos)");
		camposHematologia.put("hgb", "Hemoglobina");
		camposHematologia.put("hct", "Hematócrito");
		camposHematologia.put("vcm", "V.C.M.");
		camposHematologia.put("hcm", "H.C.M.");
		camposHematologia.put("chcm", "C.H.C.M.");
		camposHematologia.put("mchc", "M.C.H.C.");
		camposHematologia.put("rdw", "R.D.W.");
		camposHematologia.put("rdwa", "R.D.W.A");
		camposHematologia.put("hdw", "H.D.W.");
		camposHematologia.put("reticulocitos_contagem", "# Reticulócitos");
		camposHematologia.put("reticulocitos_percentual", "% Reticulócitos");
		camposHematologia.put("basophilia", "Basofília");
		camposHematologia.put("lic_contagem", "# LIC - Grande células imaturas");
		camposHematologia.put("lic_percentual", "% LIC - Grande células imaturas");
		camposHematologia.put("plaquetas_lcc", "Plaquetas - Contagem de células");
		camposHematologia.put("plaquetas_lcr", "Plaquetas - Rácio celular");
		camposHematologia.put("plaquetas", "Plaquetas");
		camposHematologia.put("lpcr", "Relação da concentração de plaquetas");
		camposHematologia.put("vpm", "V.P.M.");
		camposHematologia.put("pct", "P.C.T.");
		camposHematologia.put("tht", "T.H.T.");
		camposHematologia.put("rdw_sd", "R.D.W. SD");
		camposHematologia.put("rdw_cv", "R.D.W. CV");
		camposHematologia.put("pdw", "P.D.W.");
		camposHematologia.put("flag", "Flags");
		camposHematologia.put("gain_las_diff", "Angulo baixo WBC(Diff) valor ganho calib.");
		camposHematologia.put("gain_mas_diff", "Angulo alto WBC(Diff) valor ganho calib.");
		camposHematologia.put("gain_las_baso", "Angulo baixo WBC(Baso) valor ganho calib.");
		camposHematologia.put("gain_mas_baso", "Angulo alto WBC(Baso) valor ganho calib.");
		camposHematologia.put("basophilia", "Basofília");
		camposHematologia.put("gran_x", "Parâmetro de Q.C. GRAN-X");
		camposHematologia.put("gran_y", "Parâmetro de Q.C. GRAN-Y");
		camposHematologia.put("gran_y_w", "Parâmetro de Q.C. GRAN-Y(W)");
		camposHematologia.put("wbc_ba_x", "Parâmetro de Q.C. WBC/BA-X");
		camposHematologia.put("wbc_ba_y", "Parâmetro de Q.C. WBC/BA-Y");
		camposHematologia.put("eritroblastos_percentual", "% Eritroblastos");
		return camposHematologia;
	}
}
