/*
 * Static helpers that turn lists of exam codes into ExameMaterial arrays and rewrite them for an
 * equipment interface. Exams flagged as split are replaced by their children, and exam codes are
 * swapped for the interface's alternative codes. Curve exams are separated from the rest and
 * grouped by tube. getAlternativosCurva chains these steps: it splits the curve list, groups it by
 * tube under the parent tube or the recipient, maps each group to alternative codes and records
 * child exam names in the caller's list. Every database read goes through BDUtil.
 */
package evtevex.laboratorio.interfaceamento.exames;

import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.CodString;
import evtevex.util.Funcoes;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExamesUtil {

    /**
     * Every exam gets the same material. An empty or null mco_codigo throws NumberFormatException
     * here, unlike in the List overload.
     */
    public static ExameMaterial[] anexarCodigoMaterial(final String[] exames, final String mco_codigo) {
        final ExameMaterial[] lista = new ExameMaterial[exames.length];
        for (int i = 0; i < exames.length; i++) {
            lista[i] = new ExameMaterial(exames[i], Integer.parseInt(mco_codigo));
        }
        return (lista);
    }

    public static ExameMaterial[] anexarCodigoMaterial(final List<String> exames, final String mco_codigo) {
        final ExameMaterial[] lista = new ExameMaterial[exames.size()];
        for (int i = 0; i < exames.size(); i++) {
            // Falls back to material 1 when Funcoes.textoVazio reports mco_codigo empty; text that
            // is not a number still throws NumberFormatException.
            lista[i] = new ExameMaterial(exames.get(i), !Funcoes.textoVazio(mco_codigo) ? Integer.parseInt(mco_codigo) : 1);
        }
        return (lista);
    }

    /**
     * Keeps only the exam code of each entry and drops the material; length and order are kept.
     */
    public static String[] removerCodigoMaterial(final CodString[] exames) {
        final String[] lista = new String[exames.length];
        for (int i = 0; i < exames.length; i++) {
            lista[i] = exames[i].getString();
        }
        return (lista);
    }

    /**
     * Esse método expande uma lista de exames. Quando exames são filhos de um
     * outro exame ele devem ser lidos para serem impressos.
     *
     * @param st Variável do tipo Statement (Banco de Dados)
     * @param fil_codigo Código da Filial
     * @param int_codigo Codigo da interface
     * @param exames Exames
     * @return Os examos que não possuem pai são retornados com a sua mesma
     * configuração. Os demais (que possuem paia) são retornados como carregados
     * no banco de dados.
     */
    public static ExameMaterial[] desmembrarExames(final Statement st, final String fil_codigo, final String int_codigo, final ExameMaterial[] exames) throws SQLException {
        final ArrayList<ExameMaterial> nova_lista = new ArrayList<ExameMaterial>();
        for (final ExameMaterial exm : exames) {
            final String exa_codigo = exm.getString();
            final String mco_codigo = exm.getCodigo().toString();
            // A split exam is replaced at its position by all of its children, so the result can
            // differ in length from the input while keeping input order. For example, [A, B],
            // where B splits into B1 and B2, gives [A, B1, B2].
            if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {
                final ExameMaterial[] filhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exa_codigo, mco_codigo);
                for (final ExameMaterial filho : filhos) {
                    nova_lista.add(filho);
                }
            } else {
                nova_lista.add(exm);
            }
        }
        return nova_lista.toArray(new ExameMaterial[nova_lista.size()]);
    }

    public static ExameMaterial[] getAlternativos(final Statement st, final String fil_codigo, final String int_codigo, final ExameMaterial[] exames) throws SQLException {
        // The result runs parallel to the input: index i holds the alternative code of exams[i]
        // with that entry's own material.
        final ExameMaterial[] alternativos = new ExameMaterial[exames.length];
        int i = -1;
        for (final ExameMaterial exm : exames) {
            final String exa_codigo = exm.getString();
            final String mco_codigo = exm.getCodigo().toString();

            final String alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exa_codigo, mco_codigo, int_codigo);
            // i starts at -1 and is incremented before use, so the first entry lands at index 0.
            i++;
            alternativos[i] = new ExameMaterial(alternativo, new Integer(exm.getCodigoMaterial()));
        }
        return alternativos;
    }

    public static String getMaterialAlternativo(final Statement st, final String fil_codigo, final String int_codigo, final ExameMaterial[] exames) throws SQLException {
        // Returns the last non-blank alternative material found while scanning the exams in order,
        // or a single space if none is found. For example, lookups giving "", SORO and PLASMA
        // return PLASMA.
        String retorno = " ";
        int i = -1;
        for (final ExameMaterial exm : exames) {
            final String exa_codigo = exm.getString();
            final String mco_codigo = exm.getCodigo().toString();

            final String materialAlternativo = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_codigo, mco_codigo, int_codigo);
            if (materialAlternativo != null && materialAlternativo.trim().length() > 0) {
                retorno = materialAlternativo;
            }
        }
        return retorno;
    }

    // Retorna os códigos alternativos dos exames de curva, agrupados por tubo
    public static Map<String, List<ExameMaterial>> getexamesCurva(final String fil_codigo, final String req_codigo, final String rec_codigo, final String int_codigo, final ExameMaterial[] alternativosCurva, final Statement st) throws SQLException {
        // Works in two passes. The first groups the exams by the tube BDUtil reports for this
        // requisition and recipient, skipping any exam whose tube is empty. The second rewrites
        // each group to alternative codes. LinkedHashMap keeps the tubes in the order they were
        // first seen.
        final Map<String, List<ExameMaterial>> lista = new LinkedHashMap<String, List<ExameMaterial>>();
        final Map<String, List<ExameMaterial>> listaNova = new LinkedHashMap<String, List<ExameMaterial>>();

        for (int i = 0; i < alternativosCurva.length; i++) {
            final String tubo = BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, rec_codigo, int_codigo, alternativosCurva[i].getNomeExame(), alternativosCurva[i].getCodigoMaterial());
            if (!Funcoes.textoVazio(tubo)) {
                if (!lista.containsKey(tubo)) {
                    lista.put(tubo, new ArrayList<ExameMaterial>());
                }
                lista.get(tubo).add(alternativosCurva[i]);
            }
        }
        for (final String key : lista.keySet()) {
            for (final ExameMaterial exameMaterial : lista.get(key)) {
                final String alternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exameMaterial.getString(), exameMaterial.getCodigo().toString(), int_codigo);
                if (!listaNova.containsKey(key)) {
                    listaNova.put(key, new ArrayList<ExameMaterial>());
                }
                final ExameMaterial novoExameMaterial = new ExameMaterial(alternativo, new Integer(exameMaterial.getCodigoMaterial()));
                // Within one tube, exams that map to the same alternative code and material
                // produce a single entry. For example, A/1 and B/1, both mapped to X, leave only
                // X/1.
                if (!listaNova.get(key).contains(novoExameMaterial)) {
                    listaNova.get(key).add(novoExameMaterial);
                }
            }
        }

        return listaNova;
    }

    // Remove os exames duplicados da lista, mantendo a ordem
    public static ExameMaterial[] removeDuplicados(ExameMaterial[] alternativos) {        
        // The first occurrence of each exam and material pair is kept. For example, [A/1, B/1,
        // A/1, A/2] gives [A/1, B/1, A/2].
        final ArrayList<ExameMaterial> temporario = new ArrayList<ExameMaterial>();
        for (final ExameMaterial e : alternativos) {
            if (!temporario.contains(e)) {
                temporario.add(e);
            }
        }
        // Reassigning the parameter is local only: the caller's array is unchanged and a new array
        // is returned.
        alternativos = new ExameMaterial[temporario.size()];
        for (int i = 0; i < temporario.size(); i++) {
            alternativos[i] = temporario.get(i);
        }
        return alternativos;
    }

    // Move os exames de curva para exa_listaCurva e retorna os demais (ou null se não houver)
    public static ExameMaterial[] separaExamesCurva(String fil_codigo, String int_codigo, String mco_codigo, ExameMaterial[] exa_lista, List<ExameMaterial> exa_listaCurva) throws SQLException, NumberFormatException {
        // exa_listaCurva is appended to, never cleared, so repeated calls add up in it. The curve
        // check uses each exam's own material.
        final List<ExameMaterial> lista = new ArrayList<ExameMaterial>();
        for (final ExameMaterial exameMaterial : exa_lista) {
            if (BDUtil.isExameCurva(fil_codigo, int_codigo, exameMaterial.getNomeExame(), exameMaterial.getCodigoMaterial())) {
                exa_listaCurva.add(exameMaterial);
            } else {
                lista.add(exameMaterial);
            }
        }
        return lista.isEmpty() ? null : lista.toArray(new ExameMaterial[lista.size()]);
    }

    public static Map<String, List<ExameMaterial>> getAlternativosCurva(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, Statement st, List<ExameMaterial> exa_listaCurva, String tuboPai, boolean hostQuery, List<String> examesFilho) throws SQLException {
        // Same as the full form with enviarTodos set to false.
        return getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, st, exa_listaCurva, tuboPai, hostQuery, examesFilho, false);
    }

    /**
     * exa_listaCurva must already hold the curve exams, for example as filled by
     * separaExamesCurva. examesFilho is an output list that this method appends to and may clear.
     */
    public static Map<String, List<ExameMaterial>> getAlternativosCurva(String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, Statement st, List<ExameMaterial> exa_listaCurva, String tuboPai, boolean hostQuery, List<String> examesFilho, boolean enviarTodos) throws SQLException {
        final List<String> exameCurva = new ArrayList<String>();
        for (final ExameMaterial exameMaterial : exa_listaCurva) {
            exameCurva.add(exameMaterial.getNomeExame());
        }
        ExameMaterial[] listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva, mco_codigo);
        listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
        // Groups under tuboPai when it is set, otherwise under rec_codigo.
        final Map<String, List<ExameMaterial>> alternativosCurva = ExamesUtil.getexamesCurva(fil_codigo, req_codigo,
                !Funcoes.textoVazio(tuboPai) ? tuboPai : rec_codigo,
                int_codigo,
                listaCurva, st);

        for (final ExameMaterial ex : listaCurva) {
            // With hostQuery and a parent tube, a name is recorded only when that exam's tube
            // under tuboPai equals rec_codigo, or for every exam when enviarTodos is true. Without
            // hostQuery every name is recorded. This tube lookup uses the mco_codigo parameter,
            // not the exam's own material.
            if (hostQuery && !Funcoes.textoVazio(tuboPai) && (rec_codigo.equals(BDUtil.getExameDesmembradoTubo(fil_codigo, req_codigo, tuboPai, int_codigo, ex.getNomeExame(), mco_codigo)) || enviarTodos)) {
                examesFilho.add(ex.getNomeExame());
            } else if (!hostQuery) {
                examesFilho.add(ex.getNomeExame());
            }
        }

        // With hostQuery and a parent tube, only this recipient's group is kept: groups {T1, T2}
        // with rec_codigo T2 leave {T2}. If rec_codigo has no group, every group is returned.
        if (hostQuery && !Funcoes.textoVazio(tuboPai) && alternativosCurva.containsKey(rec_codigo)) {
            List<ExameMaterial> tmp = alternativosCurva.remove(rec_codigo);
            alternativosCurva.clear();
            alternativosCurva.put(rec_codigo, tmp);
        } else if (hostQuery && Funcoes.textoVazio(tuboPai)) {
            // Sem tubo pai, nada é retornado
            alternativosCurva.clear();
            // This also clears any entries the caller put in examesFilho before the call.
            examesFilho.clear();
        }
        return alternativosCurva;
    }
}
