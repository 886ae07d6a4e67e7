/*
 * Builds and saves the composite repetition editor for an XI-921 exam. instanciaExameELista loads
 * the exam's stored values and groups its result fields into the inherited lista: one group per
 * child exam in situação 3 when BDUtil.getDesmExamesFilhos returns children, otherwise a single
 * group. Each member carries the current value, the repetition value and a label from CamposXi921.
 * salvaDados copies the edited fields into that same Exame before saving it, so
 * instanciaExameELista must run first.
 */
package evtevex.laboratorio.interfaceamento.interfaces.xi921;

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

    public EditarRepeticaoComposta(JFrame parent, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo,
                                   String rec_codigo, String pac_nome, String usr_codigo) {
        super(parent, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, pac_nome, usr_codigo);
    }

    @Override
    public void instanciaExameELista(String fil_codigo, String int_codigo, String req_codigo,
                                     String exa_codigo, String mco_codigo, String rec_codigo) throws Exception {

        exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        BDExame[] temp = BDUtil.getDesmExamesFilhos(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
        Map<String, Object> valores = exame.getDados();
        ArrayList<String> listaOrdenada = new ArrayList<String>();

        for (String k : valores.keySet()) {
            listaOrdenada.add(k);
        }

        // Keys are sorted in String natural order, uppercase before lowercase, so for keys such as
        // K, Na, CL, CA, pH, flag and repeticao_K the order is CA, CL, K, Na, flag, pH, then the
        // repeticao_ keys.
        Collections.sort(listaOrdenada);
        if (temp.length > 0) {
            for (BDExame exm : temp) {
                if (exm.getSituacao().intValue() == 3) {
                    setDesmembrado(true);
                    String exa_kodigo = exm.getExame();
                    String mco_kodigo = exm.getMaterial();
                    String keyAux = null;
                    for (String key : listaOrdenada) {
                        // A data key belongs to this child when it contains the child's exam code
                        // and is neither a repetition key nor a flag key. The group, keyed
                        // exam_material, is created on the first match only.
                        if (!key.contains("repeticao") && !key.contains("flag") &&
                                key.contains(exa_kodigo)) {
                            if (keyAux == null) {
                                keyAux = exa_kodigo + "_" + mco_kodigo;
                                lista.put(keyAux, new LinkedList<MembroExamesComposto>());
                            }
                            ExameMaterial exa = new ExameMaterial(exa_kodigo, new Integer(mco_kodigo));
                            // The repetition value is stored under the key with "@" replaced by
                            // "repeticao_@", so "K@X" reads "Krepeticao_@X". The label uses the
                            // text before "@", which must be present or substring throws.
                            String parametroRepeticao = key.replace("@", "repeticao_@");
                            String repet = (String) this.exame.getValor(parametroRepeticao);
                            exa.setCampoExame(CamposXi921.getValue(key.substring(0, key.indexOf("@"))));
                            if (lista.containsKey(keyAux)) {
                                lista.get(keyAux).add(new MembroExamesComposto(exa,
                                        valores.get(key).toString(),
                                        null,
                                        repet, key));
                            }
                        }
                    }
                }
            }
        } else {
            ExameMaterial exa = null;
            String keyAux = null;
            LinkedList<MembroExamesComposto> listaCampos = new LinkedList<>();
            // Without children, each non-repetition, non-flag key becomes a member of one group
            // stored under the first such key, CA in the order above. Its repetition value is read
            // from "repeticao_" plus the key, and a non-numeric mco_codigo throws
            // NumberFormatException.
            for (String key : listaOrdenada) {
                if (!key.contains("repeticao") && !key.contains("flag")) {
                    if (keyAux == null) {
                        keyAux = key;
                    }
                    String repet = (String) this.exame.getValor("repeticao_" + key);
                    exa = new ExameMaterial(exa_codigo, new Integer(mco_codigo));
                    exa.setCampoExame(CamposXi921.getValue(key));
                    listaCampos.add(new MembroExamesComposto(exa,
                            valores.get(key).toString(),
                            null,
                            repet, key));
                }
            }
            lista.put(keyAux, listaCampos);
        }
    }

    @Override
    public void salvaDados(Statement st) throws Exception {
        // Edited values have to be in exame before salvaDados writes it, or the user's changes
        // would not be saved.
        atualizaValores();
        exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
    }


    /**
     * A member is copied only when its quantity is non-empty after StringUtil.limpaString with
     * space, dot and comma. The emptiness test uses getQuanti, but the text stored under the
     * member's parameter key comes from its final field. Skipped members keep their previous value
     * in exame.
     */
    private void atualizaValores() {
        for (String key : lista.keySet()) {
            LinkedList<MembroExamesComposto> itens = lista.get(key);
            for (MembroExamesComposto item : itens) {
                String valor = StringUtil.limpaString(item.getQuanti(), new String[]{" ", ".", ","});
                if (!Funcoes.textoVazio(valor)) {
                    exame.setValor(item.getParametro(), item.getCampoFinal().getText());
                }
            }
        }
    }

}
