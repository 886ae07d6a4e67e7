/*
 * Holds one map's page size and its resolved text: header lines, footer lines and one line array
 * per exam. All of these are produced by MapaResolverExpressoesUtil from format text and
 * TableModel field values. ImpressaoMapa reads them through the package-private getters to
 * paginate. A static helper counts repeated marked fields in a format.
 */
package evtevex.util.impressao.matricial;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

public class Mapa
{
    enum Estados
    {

        q0, q1, q2, q3, q4, q5, q6, q7;
    }
    /**
     * Start empty so the getters never return null before setCabecalhoRodape runs; linhas stays 0
     * until then.
     */
    private String[] cabecalho = new String[0];
    private String[] rodape = new String[0];
    private int linhas;
    private int colunas;
    private ArrayList<String[]> exames = new ArrayList();

    /**
     * Page size, header and footer all come from inside the cabecalhoRodape element, resolved with
     * no previous or external results.
     */
    public void setCabecalhoRodape(String xml, TableModel tabela)
    {
        Object[] dados = MapaResolverExpressoesUtil.getCampos(tabela);

        String tmp = StringUtil.getValor(xml, "cabecalhoRodape");
        this.linhas = StringUtil.getInt(tmp, "linhas");
        this.colunas = StringUtil.getInt(tmp, "colunas");
        this.cabecalho = MapaResolverExpressoesUtil.resolverExpressoes(StringUtil.getValor(tmp, "cabecalho"), dados, null, null, true);
        this.rodape = MapaResolverExpressoesUtil.resolverExpressoes(StringUtil.getValor(tmp, "rodape"), dados, null, null, true);
    }

    public void addExame(String formato, TableModel tabela)
    {
        addExame(formato, tabela, null, null);
    }

    public void addExame(String formato, TableModel tabela, Map<Integer, String> resAnteriores)
    {
        addExame(formato, tabela, resAnteriores, null);
    }

    /**
     * Each call appends one exam block; its line count decides where ImpressaoMapa breaks pages.
     */
    public void addExame(String formato, TableModel tabela, Map<Integer, String> resAnteriores, Map<String, Object> externos)
    {
        this.exames.add(MapaResolverExpressoesUtil.resolverExpressoes(formato, MapaResolverExpressoesUtil.getCampos(tabela), resAnteriores, externos, true));
    }

    String[][] getExames()
    {
        return this.exames.toArray(new String[this.exames.size()][]);
    }

    int getQuantidadeLinhas()
    {
        return this.linhas;
    }

    int getQuantidadeColunas()
    {
        return this.colunas;
    }

    String[] getCabecalho()
    {
        return this.cabecalho;
    }

    String[] getRodape()
    {
        return this.rodape;
    }

    /**
     * Counts, ignoring case, each field between '¿' and '?', keyed by its text from the first '!'
     * on, and returns the highest count. "¿a!x?¿b!X?¿c!y?" gives "!x" twice and "!y" once, so 2;
     * null or unmarked text gives 0. Each field must contain '!', because substring receives
     * indexOf's result.
     */
    public static int getQuantidadeResultadosAnteriores(String xml)
    {
        HashMap<String, Integer> camposEncontrados = new HashMap();
        int contador = 0;
        if (xml != null)
        {
            boolean abriu = false;
            String campo = "";
            for (int i = 0; i < xml.length(); i++)
            {
                char ch = xml.charAt(i);

                if (ch == '¿')
                {
                    abriu = true;
                } else if ((abriu) && (ch == '?')) {
                    campo = campo.substring(campo.indexOf("!"));
                    if (camposEncontrados.containsKey(campo.toLowerCase()))  {
                        camposEncontrados.put(campo.toLowerCase(), Integer.valueOf(camposEncontrados.get(campo.toLowerCase()).intValue() + 1));
                    }
                    else {
                        camposEncontrados.put(campo.toLowerCase(), Integer.valueOf(1));
                    }
                    abriu = false;
                    campo = "";
                } else if (abriu) {
                    campo = campo + ch;
                }
            }
        }
        for (String key : camposEncontrados.keySet()) {
            if(camposEncontrados.get(key).compareTo(Integer.valueOf(contador)) > 0)  {
                contador = camposEncontrados.get(key).intValue();
            }
        }
        return contador;
    }
}
