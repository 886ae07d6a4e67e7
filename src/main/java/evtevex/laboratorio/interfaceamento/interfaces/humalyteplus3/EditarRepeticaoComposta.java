/*
 * Builds and saves the editable result list for the composite repetition dialog.
 * instanciaExameELista loads the exam's stored values and groups them into MembroExamesComposto
 * lists in the inherited lista map, either one group per split child exam or a single group.
 * salvaDados copies the members' edited values into exame and then persists it.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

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

    public EditarRepeticaoComposta(JFrame parent, String filCodigo, String intCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String recCodigo, String pacNome, String usrCodigo) {
        super(parent, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo, pacNome, usrCodigo);
    }

    @Override
    public void instanciaExameELista(String filCodigo, String intCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String recCodigo) throws Exception {
        exame = new Exame(filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
        BDExame[] temp = BDUtil.getDesmExamesFilhos(filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);

        Map<String, Object> valores = exame.getDados();
        ArrayList<String> listaOrdenada = new ArrayList<>();
        for (String k : valores.keySet()) {
            listaOrdenada.add(k);
        }
        // Keys are sorted in String order, with uppercase before lowercase. This fixes the member
        // order and, when there are no child exams, which key names the group.
        Collections.sort(listaOrdenada);

        if (temp.length > 0) {
            for (BDExame exm : temp) {
                // Only children with situation 3 are used, and any such child marks the exam as
                // split.
                if (exm.getSituacao().intValue() == 3) {
                    setDesmembrado(true);

                    String exaKodigo = exm.getExame();
                    String mcoKodigo = exm.getMaterial();
                    String keyAux = null;

                    for (String key : listaOrdenada) {
                        // Repetition and flag keys are excluded. A key joins a child's group when
                        // it contains the child's exam code, and the group keyed exam_material is
                        // created on the first match.
                        if (!key.contains("repeticao") && !key.contains("flag") && key.contains(exaKodigo)) {
                            if (keyAux == null) {
                                keyAux = exaKodigo + "_" + mcoKodigo;
                                lista.put(keyAux, new LinkedList<MembroExamesComposto>());
                            }

                            ExameMaterial exa = new ExameMaterial(exaKodigo, new Integer(mcoKodigo));
                            // The repetition value comes from the key with "@" replaced by
                            // "repeticao_@", and the field name comes from the text before "@". A
                            // key with no "@" makes substring throw.
                            String parametroRepeticao = key.replace("@", "repeticao_@");
                            String repet = (String) exame.getValor(parametroRepeticao);

                            exa.setCampoExame(CamposCoagulacao.getValue(key.substring(0, key.indexOf("@"))));

                            if (lista.containsKey(keyAux)) {
                                lista.get(keyAux).add(new MembroExamesComposto(exa, (valores.get(key)).toString(), null, repet, key));
                            }
                        }
                    }
                }
            }
        } else {
            // Without children, every non-repetition, non-flag key goes into one list stored under
            // the first such key. For example, sorted keys CA, CL, K, Na, pH give one group named
            // CA with five members. If no key qualifies, an empty list is put under a null key.
            ExameMaterial exa = null;
            String keyAux = null;

            LinkedList<MembroExamesComposto> listaCampos = new LinkedList<MembroExamesComposto>();
            for (String key : listaOrdenada) {
                if (!key.contains("repeticao") && !key.contains("flag")) {
                    if (keyAux == null) {
                        keyAux = key;
                    }
                    // Here the repetition value is read from "repeticao_" plus the key. Each kept
                    // key's value must be non-null, since toString is called on it.
                    String repet = (String) exame.getValor("repeticao_"+key);

                    exa = new ExameMaterial(exaCodigo, new Integer(mcoCodigo));
                    exa.setCampoExame(CamposHumalytePlus3.getValue(key));

                    listaCampos.add(new MembroExamesComposto(exa, (valores.get(key)).toString(), null, repet, key));
                }
            }
            lista.put(keyAux, listaCampos);

        }
    }

    @Override
    public void salvaDados(Statement st) throws Exception {
        // Member values are copied into exame first; otherwise salvaDados would persist only the
        // values loaded at startup.
        atualizaValores();
        exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
    }

    private void atualizaValores() {
        for (String key : lista.keySet()){
            LinkedList<MembroExamesComposto> itens = lista.get(key);

            for (MembroExamesComposto item: itens){
                // Se for vazio não atualiza:
                String valor = StringUtil.limpaString(item.getQuanti(), new String[]{" ", ".",","});
            
                // The check uses getQuanti after limpaString with space, dot and comma, but the
                // value written is the final field's text. Members whose cleaned value is empty
                // leave the stored value unchanged.
                if (!Funcoes.textoVazio(valor)) {
                    exame.setValor(item.getParametro(), item.getCampoFinal().getText());
                }
            }
        }
    }
}
