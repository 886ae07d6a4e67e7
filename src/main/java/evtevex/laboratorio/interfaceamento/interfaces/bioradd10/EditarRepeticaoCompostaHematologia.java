/*
 * Shows the stored results of one exam for editing a repetition and writes the edited values back.
 * instanciaExameELista loads the exam, sorts its field keys and fills the inherited `lista` with
 * MembroExamesComposto entries. If the exam has dismembered child exams, there is one list for
 * each child in situation 4. Otherwise there is a single list that holds only the equipment's A1c
 * fields. salvaDados later copies the edited text from those entries back into the same `exame`
 * and saves it, so it depends on instanciaExameELista having run first.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bioradd10;

import evtevex.laboratorio.interfaceamento.exames.BDExame;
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

public class EditarRepeticaoCompostaHematologia extends AbstractEditarRepeticaoComposta 
{
    /**
     * Set only when the exam has child exams, and left null for a single exam.
     */
    private transient BDExame[] examesFilhos = null;
    
    public EditarRepeticaoCompostaHematologia(JFrame parent, String filCodigo, String intCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String recCodigo, String pacNome, String usrCodigo) 
    {
        super(parent, filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo, pacNome, usrCodigo);
    }

    @Override
    public void instanciaExameELista(String filCodigo, String intCodigo, String reqCodigo, String exaCodigo, String mcoCodigo, String recCodigo) throws Exception 
    {
        exame = new Exame(filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);  
        BDExame temp[] = BDUtil.getDesmExamesFilhos(filCodigo, intCodigo, reqCodigo, exaCodigo, mcoCodigo, recCodigo);
        Map<String, Object> valores = exame.getDados();
        ArrayList<String> listaOrdenada = new ArrayList<String>();
        for(String k : valores.keySet())
            listaOrdenada.add(k);
        // The keys are sorted so the fields appear in a stable alphabetical order. The first key
        // that survives the filters also names the list in the single-exam branch.
        Collections.sort(listaOrdenada);
        
        //se ele é um exame composto, além de mostrar o valor principal, mostra os filhos
        if(temp.length > 0)
        {
            examesFilhos = temp;
            getCamposHematologia();
            for(BDExame exm: temp)
            {
                // Only children in situation 4 are listed, and any such child marks the dialog as
                // dismembered.
                if(exm.getSituacao().intValue() == 4)
                {
                    setDesmembrado(true);
                    //separa o código do exame pra usar lá em baixo
                    String exaKodigo = exm.getExame();
                    String mcoKodigo = exm.getMaterial();
                    String keyAux = null;
                    
                    //extrai os campos do exame filho
                    for(String key : listaOrdenada)
                    {
                        // The repetition, flag and rack fields are shown through their main field
                        // and never as rows of their own. A key is kept only if it contains the
                        // child's exam code.
                        if(key.contains("repeticao") || key.contains("flag") || !key.contains(exaKodigo) || key.contains("rack_position"))
                            continue;
                        
                        // The list is created lazily, so a child with no matching key adds no
                        // entry. For exam "HB" and material "1" the list key is "HB_1".
                        if(keyAux == null)
                        {
                            keyAux = exaKodigo+"_"+mcoKodigo;
                            lista.put(keyAux, new LinkedList<MembroExamesComposto>());
                        }
                        // The material code must be numeric, or the Integer conversion throws.
                        ExameMaterial exa = new ExameMaterial(exaKodigo, new Integer(mcoKodigo));
                        // The repetition value is stored beside the field with "_repeticao"
                        // inserted before the "@". For example, "X@1" is read as "X_repeticao@1".
                        // A key without "@" looks up itself.
                        String parametroRepeticao = key.replace("@", "_repeticao@"); 
                        String repet = (String) exame.getValor(parametroRepeticao);
                        
                        if(lista.containsKey(keyAux))
                            lista.get(keyAux).add( new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key) );
                    }
                }
            }
        }
        //se não é composto, mostra só o principal (que não está composto..)
        else
        {    
            ExameMaterial exa = null;
            String keyAux = null;
            LinkedList<MembroExamesComposto> listaCampos = new LinkedList<MembroExamesComposto>();
            //getCampos do equipamento
            LinkedList<String> camposEquipamento = getCamposHematologia();
            
            for(String key : listaOrdenada)
            {
                if(key.contains("repeticao") || key.contains("flag") || key.contains("rack_position"))
                    continue;
                
                if(keyAux == null) {
                    // The list takes the name of the first kept key in sorted order, even if that
                    // key is not an equipment field.
                    keyAux = key;
                }

                // This matches the "_repeticao" suffix that the record parser appends when an exam
                // in situation 4 or 5 receives results again.
                String repet = (String) exame.getValor(key+"_"+"repeticao");
                exa = new ExameMaterial(exaCodigo, new Integer(mcoCodigo));
                String campo = "";
                if(camposEquipamento.contains(key))
                    campo = camposEquipamento.get( camposEquipamento.indexOf(key) );
                exa.setCampoExame(campo);
                
                // Only "^^^A1c^TIME" and "^^^A1c^AREA" become editable rows, and every other field
                // is dropped.
                if(!Funcoes.textoVazio(campo))
                    listaCampos.add(new MembroExamesComposto(exa, valores.get(key).toString(), null, repet, key) );
            }
            lista.put(keyAux, listaCampos);
        }
    }
    
    @Override
    public void salvaDados(Statement st) throws Exception 
    {
        // Edits live only in the list entries until they are copied into `exame` here, so this
        // must run before the exam is saved.
        atualizaValores();
        exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,  rec_codigo);
    }

    private void atualizaValores() 
    {
        for(Map.Entry<String, LinkedList<MembroExamesComposto>> l : lista.entrySet())
        {
            LinkedList<MembroExamesComposto> itens = lista.get(l.getKey());
            for(MembroExamesComposto item : itens)
            {
                // The value is tested with spaces, dots and commas removed, so entries such as " ,
                // " count as empty and are not written. The value written comes from the entry's
                // final text field, not from getQuanti.
                String valor = StringUtil.limpaString(item.getQuanti(), new String[]{" ",".",","});
                if(!Funcoes.textoVazio(valor))
                    exame.setValor(item.getParametro(), item.getCampoFinal().getText()); 
            }
        }
    }
    
    /**
     * Returns the equipment field IDs as a new list on each call.
     */
    private LinkedList<String> getCamposHematologia()
    {
        LinkedList<String> camposHematologia = new LinkedList<String>();
        camposHematologia.add("^^^A1c^TIME");
        camposHematologia.add("^^^A1c^AREA");

        return camposHematologia;
    }
}
