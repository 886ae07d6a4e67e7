package evtevex.servidor;

import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Mensagem é uma classe usada para se trocar informações entre estações.
 */
public class Mensagem implements Cloneable {

    private String id = "";

    private String acao = "";

    private Map<String, List<String>> itens = new LinkedHashMap<String, List<String>>();

    /**
     * Valida os símbolos da string, se qualquer símbolo estiver errado o retorno será falso.
     *
     * @param str string que representa a mensagem.
     * @return verdadeiro se a string estiver no padrão de mensagem.
     */
    public static boolean validarPadrao(String str) {
        int estado = 0;
        for (char c : str.toCharArray()) {
            switch (estado) {
                case 0:
                    switch (c) {
                        case '[':
                            estado = 1;
                            break;
                        default:
                            return false;
                    }
                    break;
                case 1:
                    switch (c) {
                        case ']':
                            estado = 2;
                            break;
                        default:
                            if (!(Character.isLetterOrDigit(c))) {
                                return false;
                            }
                    }
                    break;
                case 2:
                    switch (c) {
                        case '!':
                            estado = 3;
                            break;
                        default:
                            if (!(Character.isLetterOrDigit(c))) {
                                return false;
                            }
                    }
                    break;
                case 3:
                    if (Character.isLetterOrDigit(c)) {
                        estado = 4;
                    } else {
                        return false;
                    }
                    break;
                case 4:
                    switch (c) {
                        case '=':
                            estado = 5;
                            break;
                        default:
                            if (!(Character.isLetterOrDigit(c))) {
                                return false;
                            }
                    }
                    break;
                case 5:
                    switch (c) {
                        case ';':
                            estado = 3;
                            break;
                        case '\\':
                            estado = 6;
                            break;
                        case '[':
                        case ']':
                        case '=':
                            return false;
                    }
                    break;
                case 6:
                    estado = 5;
                    break;
            }
        }

        return estado == 3;
    }

    /**
     * Analisa a string e transfere os valores para um objeto mensagem, se essa estiver no padrão de mensagem.
     *
     * @param str string que representa a mensagem.
     * @return uma mensagem com os conteúdos formalizados ou vazia.
     */
    public static Mensagem parse(String str) {
        Mensagem msn = new Mensagem(null);

        if (validarPadrao(str)) {
            StringBuilder lex = new StringBuilder();
            String prop = "";
            List<String> vlrs = new ArrayList<String>();
            int estado = 0;
            for (char c : str.toCharArray()) {
                switch (estado) {
                    case 0:
                        if ("!]=,;".indexOf(c) > -1) {
                            if (c == ']') {
                                msn.id = lex.toString();
                            } else if (c == '!') {
                                msn.acao = lex.toString();
                            } else if (c == '=') {
                                prop = lex.toString();
                            } else if (c == ',' || c == ';') {
                                vlrs.add(lex.toString());
                                if (c == ';') {
                                    msn.itens.put(prop, vlrs);
                                    vlrs =  new ArrayList<String>();
                                }
                            }
                            lex.delete(0, lex.length());
                        } else if (c == '\\') {
                            estado = 1;
                        } else if (c != '[') {
                            lex.append(c);
                        }
                        break;
                    case 1:
                        lex.append(c);
                        estado = 0;
                        break;
                }
            }
        }

        return msn;
    }

    /**
     * Constroi uma mensagem com um ID, usada para responder as mensagens.
     *
     * @param id identificador da ação.
     */
    public Mensagem(String id) {
        if (id != null && id.matches("\\w*")) {
            this.id = id;
        }
    }

    /**
     * Constroi uma mensagem com com um ID e uma ação.
     *
     * @param id identificador da ação.
     * @param acao ação a ser executada.
     */
    public Mensagem(String id, String acao) {
        if (id != null && id.matches("\\w*") && acao != null && acao.matches("\\w*")) {
            this.id = id;
            this.acao = acao;
        }
    }

    /**
     * Limpa todos os conteúdos da mensagem, inclusive a ação, menos o ID da mensagem.
     */
    public void limpar() {
        itens.clear();
        this.acao = "";
    }

    /**
     * Limpa todos os conteúdos da mensagem, inclusive a ação, e redefine o ID.
     *
     * @param id novo identificador da ação.
     */
    public void limpar(String id) {
        if (id != null && id.matches("\\w*")) {
            this.id = id;
        }
        itens.clear();
        this.acao = "";
    }

    /**
     * Limpa todos os conteúdos da mensagem, redefine o ID e a ação da mensagem.
     *
     * @param id novo identificador da ação.
     * @param acao nova ação a ser executada.
     */
    public void limpar(String id, String acao) {
        if (id != null && id.matches("\\w*") && acao != null && acao.matches("\\w*")) {
            this.id = id;
            this.acao = acao;
        }
        itens.clear();
    }

    /**
     * Define a ação da mensagem.
     *
     * @param acao nova ação a ser executada.
     */
    public void setAcao(String acao) {
        if (acao != null && acao.matches("\\w*")) {
            this.acao = acao;
        }
    }

    /**
     * Atesta se o ID informado é igual ao da mensagem.
     *
     * @param id identificador da ação.
     * @return verdadeiro se for o mesmo.
     */
    public boolean mesmoID(String id) {
        return id == null ? false : this.id.equals(id);
    }

    /**
     * Atesta se a ação informada é igual ao da mensagem.
     *
     * @param acao ação a ser executada.
     * @return verdadeiro se for a mesma.
     */
    public boolean mesmaAcao(String acao) {
        return acao == null ? false : this.acao.equals(acao);
    }

    /**
     * Atesta se existe o um determinado item na lista.
     *
     * @param item nome do item.
     * @return verdadeiro se o item existir.
     */
    public boolean contemItem(String item) {
        return itens.containsKey(item);
    }

    /**
     * Retorna uma lista de todos os itens da mensagem.
     *
     * @return Set<String> que representa o conjunto de itens.
     */
    public Set<String> getItens() {
        return itens.keySet();
    }

    /**
     * Retorna uma lista que armazena os valores de um determinado item.
     *
     * @param item nome do item.
     * @return lista de valores do item.
     */
    public List<String> getList(String item) {
        List<String> valor = itens.get(item);
        return valor == null ? new ArrayList<String>() : valor;
    }

    /**
     * Retorna o primeiro valor de um determinado item.
     *
     * @param item nome do item.
     * @return valor do item.
     */
    public String getString(String item) {
        List<String> list = itens.get(item);
        return list != null && list.size() > 0 ? list.get(0) : "";
    }

    /**
     * Define a lista de valores para um item e retorna essa lista tratada.
     *
     * @param item nome do item.
     * @param valores lista de valores do item.
     * @return list<String> que representa a lista do valores atualizada.
     */
    public List<String> setList(String item, List<String> valores) {
        List<String> list = new ArrayList<String>(valores);
        if (item != null) {
            itens.put(item, list);
        }
        return list;
    }

    /**
     * Define um valor para um item da mensagem.
     *
     * @param item nome do item.
     * @param valor o valor a ser atribuído ao item.
     */
    public void setString(String item, String valor) {
        if (item != null && valor != null) {
            List<String> tmp = new ArrayList<String>();
            tmp.add(valor);
            itens.put(item, tmp);
        }
    }

    /**
     * Retorna o conteúdo da mensagem serializada, um valor próprio para a tranferência por socket.
     *
     * @return String que representa a mensagem serializada.
     */
    @Override
    public String toString() {
        StringBuilder bui = new StringBuilder("[");
        bui.append(id);
        bui.append(']');
        bui.append(acao);
        bui.append('!');

        for (String item : itens.keySet()) {
            bui.append(item);
            bui.append('=');

            List<String> list = itens.get(item);
            if (list != null) {
                ListIterator<String> itr = list.listIterator();

                while (itr.hasNext()) {
                    if (itr.hasPrevious()) {
                        bui.append(',');
                    }
                    bui.append(StringUtil.adicionarBarrasEscape(itr.next(), "[]=,;\\"));
                }
            }
            bui.append(';');
        }

        return bui.toString();
    }
}
