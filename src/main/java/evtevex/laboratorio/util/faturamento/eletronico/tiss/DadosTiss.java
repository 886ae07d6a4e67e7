package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Guide hashes live per instance, but the main hash is static and shared by every instance and
 * thread. It must be cleared before each lot is built.
 */
public class DadosTiss {

    /**
     * String com todas as linhas de dados contidas em uma guia.
     */
    public String linhaDados = "";
    /**
     * Quantidade de guias contidas em um lote.
     */
    public int qtdeGuias = 0;
    /**
     * HashMap com os hash de cada guia no padrão Guia=Hash.
     */
    private HashMap<String, String> hashGuias = new HashMap<String, String>();
    /**
     * String com a concatenação de todos os hash das guias contidas no arquivo XML, usada para gerar o tisshashPrincipal
     * do XML .
     */
    private static String hashPrincipal = new String();
    /**
     * Array de String com os caracteres que não são permitidos durante a criação do XML no padrão do TISS. Estes
     * caracteres são retirados através do método limpaString da classe evtevex.util.StringUtil.
     */
    private static final String[] CARACTERES_INVALIDOS = {"<", ">"};
    /**
     * Lista com as mensagens de erro.
     */
    public List<String> erros = new ArrayList<String>();

    /**
     * Adiciona o hash de uma guia no Array hashGuias com o padrão Guia=Hash, e retorna o hash de entrada tratado (menos
     * os caracteres inválidos dentro do Array CARACTERES_INVALIDOS, e caracteres únicos que também não são permitidos).
     *
     * @param guia
     *            String contendo o número da guia.
     * @param hash
     *            String contendo o Hash desta guia.
     * @return String com o hash válido para as regras do TISS.
     */
    public String addHashGuia(String guia, String hash) {
        // Pega hash da guia
        String hashGuia = hashGuias.get(guia);
        // Cleaning runs before the '&' swap and touches only the incoming piece. For example,
        // "x&y" becomes "xey".
        hash = StringUtil.limpaString(hash, CARACTERES_INVALIDOS);
        // Troca o caractere especial '&', que não é permitido, por 'e'
        hash = hash.replace('&', 'e');
        // A repeated guide number appends to its earlier hash in call order rather than replacing
        // it.
        if (hashGuia != null) {
            // Acumula Hash caso já tenha um
            hashGuia += hash;
        } else {
            // Atribui o primeiro Hash
            hashGuia = hash;
        }
        // Coloca hash da Guia no padrão Guia=Hash
        hashGuias.put(guia, hashGuia);
        // Only the cleaned piece is returned, not the accumulated hash stored for the guide.
        return hash;
    }

    /**
     * Adiciona o hash da guia ao hash principal, adição feita apenas com o hash da guia.
     *
     * @param hash
     *            String de entrada com o Hash da guia.
     * @return String contendo o hash da guia válido para as regras do TISS.
     */
    public static String addHashPrincipal(String hash) {
        hash = StringUtil.limpaString(hash, CARACTERES_INVALIDOS);
        // Troca o caractere especial '&', que não é permitido, por 'e'
        hash = hash.replace('&', 'e');
        // Appends with no separator, so the result depends on call order and on clearHashPrincipal
        // having been called for the current lot.
        hashPrincipal += hash;
        return hash;
    }

    /**
     * Método que limpa o HashPrincipal, útil para criar um novo lote, pois o hashPrincipal é static.
     */
    public static void clearHashPrincipal() {
        hashPrincipal = "";
    }

    /**
     * Método usado para obter o HashPrincipal gerado para um arquivo XML.
     *
     * @return String com os Hashs das guias dentro do XML.
     */
    public static String getHashPrincipal() {
        return hashPrincipal;
    }

    /**
     * Método usado para obter o hash de uma guia a partir do número da guia.
     *
     * @param guia
     *            String contendo o número da guia.
     * @return String contendo o hash da guia ou null caso não seja localizado.
     */
    public String getHashGuia(String guia) {
        // Returns null for a guide never passed to addHashGuia.
        return hashGuias.get(guia);
    }
}
