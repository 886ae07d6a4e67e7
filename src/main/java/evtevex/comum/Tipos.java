/*
 * Translates the short codes stored for many unrelated domains (exam status, payments, addresses,
 * stock, billing, scheduling, messaging) into Portuguese display labels and, for many groups, back
 * again. Each group is a set of public static final constants plus a code-to-label method, and
 * often a label-to-code method. Several reverse methods build their comparisons by calling the
 * forward method, so the label text is written in one place. Everything is static; the only shared
 * state is the two public label arrays, the Color arrays and the branch type that
 * tipoContatoEndereco reads from Variaveis.tipoFilialPadrao. The same letters recur across groups,
 * so a code only has meaning together with its own group's methods, and null, unknown and
 * letter-case handling differ from method to method.
 */
package evtevex.comum;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.Color;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but every member is
 * static and callers use the class name directly.
 */
public class Tipos {

    /**
     * Turns a stored charset code into text: "U" gives "UTF-8" and "I" gives "ISO-8859-1", both
     * standard Java charset names. Every other non-empty code, "P" included, gives the display
     * text "Padrão do sistema", which is not a charset name. A caller that passes the result to
     * Charset.forName must handle that fallback itself. The comparison uses equals, so it is
     * case-sensitive: "u" reaches the fallback. getTipoCharset reverses this mapping by calling
     * this method, so these three texts are also the keys of that reverse lookup.
     */
    public static String getCharset(String tipo) {
        // Tested first, so a value that Funcoes.textoVazio reports as empty gives an empty string
        // rather than the system-default text.
        if (Funcoes.textoVazio(tipo)) {
            return "";
        }
        if (tipo.equals(Tipos.TIPO_CHARSET_UTF8)) {
            return "UTF-8";
        } else if (tipo.equals(Tipos.TIPO_CHARSET_LATIN1)) {
            return "ISO-8859-1";
        }
        return "Padrão do sistema";
    }

    /**
     * Labels a lot-history operation code, ignoring case: A gives Aberto, F gives Fechado and E
     * gives Encerrado. Null and unrecognized codes both give an empty string, so the result can't
     * tell the two cases apart.
     */
    public static String getTipoOperacaoMaterialLoteHistorico(String tipo) {
        if (tipo == null) {
            return "";
        }
        if (tipo.equalsIgnoreCase(TIPO_OPERACAO_MATERIAL_LOTE_HISTORICO_ABERTO)) {
            return "Aberto";
        } else if (tipo.equalsIgnoreCase(TIPO_OPERACAO_MATERIAL_LOTE_HISTORICO_FECHADO)) {
            return "Fechado";
        } else if (tipo.equalsIgnoreCase(TIPO_OPERACAO_MATERIAL_LOTE_HISTORICO_ENCERRADO)) {
            return "Encerrado";
        }
        return "";
    }

    public static String getTipoCharset(String charset) {
        // An empty input gives an empty string, not the system-default code P.
        if (Funcoes.textoVazio(charset)) {
            return "";
        }
        // This match is case-sensitive, so "utf-8" in lower case falls through to the default code
        // P.
        if (charset.equals(Tipos.getCharset(TIPO_CHARSET_UTF8))) {
            return TIPO_CHARSET_UTF8;
        } else if (charset.equals(Tipos.getCharset(TIPO_CHARSET_LATIN1))) {
            return TIPO_CHARSET_LATIN1;
        }
        return Tipos.TIPO_CHARSET_PADRAO_SISTEMA;
    }

    /**
     * Maps an SMS status code to its label, ignoring case, so "e" and "E" both give Enviar. The
     * push status constants use the same five letters, and getDescricaoSituacaoPush returns the
     * same labels for them. Null and unknown codes give an empty string.
     */
    public static String getDescSituacaoSMS(String codigo) {
        if (codigo == null) {
            return "";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_SMS_SITUACAO_ENVIAR)) {
            return "Enviar";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_SMS_SITUACAO_ENVIANDO)) {
            return "Enviando";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_SMS_SITUACAO_ENVIADO)) {
            return "Enviado";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_SMS_SITUACAO_CONFIRMADA)) {
            return "Confirmado";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_SMS_SITUACAO_ERRO)) {
            return "Falha";
        }
        return "";
    }

    /**
     * Built at class initialization by calling getDescSituacaoSMS. The TIPO_SMS_SITUACAO_*
     * constants are declared further down, but they are compile-time constants and are inlined, so
     * they already hold their values here. The order of this array (Enviar, Confirmado, Enviando,
     * Enviado, Falha) is fixed by this initializer and differs from the order of the tests in
     * getDescSituacaoSMS. The field is public and not final, and the array is mutable, so a change
     * made by any caller is seen by all readers.
     */
    public static String[] arrayTiposSMS = new String[]{getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ENVIAR), getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_CONFIRMADA), getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ENVIANDO), getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ENVIADO), getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ERRO)};

    /**
     * Reverse of getDescSituacaoSMS. Each test compares the input with the label that method
     * produces, so relabeling a status there is picked up here automatically. Example: "enviado"
     * equals getDescSituacaoSMS("O") ignoring case and returns "O". Null and unmatched labels give
     * an empty string.
     */
    public static String getCodigoSituacaoSMS(String descricao) {
        if (descricao == null) {
            return "";
        }
        if (descricao.equalsIgnoreCase(getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ENVIAR))) {
            return Tipos.TIPO_SMS_SITUACAO_ENVIAR;
        }
        if (descricao.equalsIgnoreCase(getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_CONFIRMADA))) {
            return Tipos.TIPO_SMS_SITUACAO_CONFIRMADA;
        }
        if (descricao.equalsIgnoreCase(getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ENVIANDO))) {
            return Tipos.TIPO_SMS_SITUACAO_ENVIANDO;
        }
        if (descricao.equalsIgnoreCase(getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ENVIADO))) {
            return Tipos.TIPO_SMS_SITUACAO_ENVIADO;
        }
        if (descricao.equalsIgnoreCase(getDescSituacaoSMS(Tipos.TIPO_SMS_SITUACAO_ERRO))) {
            return Tipos.TIPO_SMS_SITUACAO_ERRO;
        }
        return "";
    }

    public static String getTipoOperacaoLog(String tipoOperacao) {
        if (tipoOperacao.equals(TIPO_OPERACAO_LOG_INSERT)) {
            return "Cadastro";
        }
        if (tipoOperacao.equals(TIPO_OPERACAO_LOG_DELETE)) {
            return "Exclusão";
        }
        if (tipoOperacao.equals(TIPO_OPERACAO_LOG_UPDATE)) {
            return "Atualização";
        }
        return "";
    }

    /**
     * Labels for every street-type code, built at class initialization through
     * tipoLogradouroDescricao; the TIPO_LOGRADOURO_* constants declared below are compile-time
     * constants, so they are already usable here. The first nine entries are out of alphabetical
     * order, the rest run alphabetically from Aeroporto to Vila, and Outros is last; each label's
     * index is fixed by this order. Like arrayTiposSMS, the field is public, non-final and
     * mutable. Adding a street type needs a constant, a branch in both tipoLogradouroDescricao and
     * tipoLogradouro, and an entry here.
     */
    public static String[] arrayTiposLogradouro = {
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_RUA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_AVENIDA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_JARDIM),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_CONJUNTO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_PRACA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_PARQUE),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_RESIDENCIAL),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_SITIO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_CHACARA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_AEROPORTO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_ALAMEDA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_AREA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_CAMPO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_COLONIA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_CONDOMINIO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_DISTRITO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_ESPLANADA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_ESTACAO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_ESTRADA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_FAVELA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_FAZENDA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_FEIRA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_LAGO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_LAGOA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_LARGO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_LOTEAMENTO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_MORRO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_NUCLEO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_PASSARELA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_PATIO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_QUADRA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_RECANTO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_RODOVIA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_SETOR),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_TRAVESSA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_TRECHO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_VALE),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_VEREDA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_VIA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_VIADUTO),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_VIELA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_VILA),
            tipoLogradouroDescricao(Tipos.TIPO_LOGRADOURO_OUTROS)
    };

    /**
     * Turns a two-letter street-type code into its label, ignoring case, so "ru" and "RU" both
     * give Rua. The branches follow the label's alphabetical order, except Outros, which is tested
     * first. The 43 codes are all distinct, so the order of the tests does not change any result.
     * Null and unknown codes give an empty string.
     */
    public static String tipoLogradouroDescricao(String tipoLogradouro) {
        if (tipoLogradouro == null) {
            return "";
        }
        if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_OUTROS)) {
            return "Outros";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_AEROPORTO)) {
            return "Aeroporto";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_ALAMEDA)) {
            return "Alameda";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_AREA)) {
            return "Area";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_AVENIDA)) {
            return "Avenida";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_CAMPO)) {
            return "Campo";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_CHACARA)) {
            return "Chácara";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_COLONIA)) {
            return "Colônia";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_CONDOMINIO)) {
            return "Condomínio";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_CONJUNTO)) {
            return "Conjunto";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_DISTRITO)) {
            return "Distrito";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_ESPLANADA)) {
            return "Esplanada";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_ESTACAO)) {
            return "Estação";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_ESTRADA)) {
            return "Estrada";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_FAVELA)) {
            return "Favela";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_FAZENDA)) {
            return "Fazenda";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_FEIRA)) {
            return "Feira";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_JARDIM)) {
            return "Jardim";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_LAGO)) {
            return "Lago";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_LAGOA)) {
            return "Lagoa";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_LARGO)) {
            return "Largo";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_LOTEAMENTO)) {
            return "Loteamento";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_MORRO)) {
            return "Morro";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_NUCLEO)) {
            return "Núcleo";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_PARQUE)) {
            return "Parque";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_PASSARELA)) {
            return "Passarela";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_PATIO)) {
            return "Pátio";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_PRACA)) {
            return "Praça";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_QUADRA)) {
            return "Quadra";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_RECANTO)) {
            return "Recanto";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_RESIDENCIAL)) {
            return "Residencial";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_RODOVIA)) {
            return "Rodovia";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_RUA)) {
            return "Rua";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_SETOR)) {
            return "Setor";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_SITIO)) {
            return "Sítio";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_TRAVESSA)) {
            return "Travessa";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_TRECHO)) {
            return "Trecho";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_VALE)) {
            return "Vale";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_VEREDA)) {
            return "Vereda";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_VIA)) {
            return "Via";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_VIADUTO)) {
            return "Viaduto";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_VIELA)) {
            return "Viela";
        } else if (tipoLogradouro.equalsIgnoreCase(TIPO_LOGRADOURO_VILA)) {
            return "Vila";
        }
        return "";
    }

    /**
     * Reverse of tipoLogradouroDescricao, matching the label ignoring case. Accented letters fold
     * as well, so "PRAÇA" gives "PR". A label typed without its accent, such as "Praca" or
     * "Chacara", matches nothing and gives an empty string. Area is the one label written without
     * an accent in both methods. The label literals are repeated here rather than taken from
     * tipoLogradouroDescricao, so renaming a label means editing both methods, and the array above
     * follows automatically.
     */
    public static String tipoLogradouro(String tipoLogradouro) {
        if (tipoLogradouro == null) {
            return "";
        }
        if (tipoLogradouro.equalsIgnoreCase("Outros")) {
            return TIPO_LOGRADOURO_OUTROS;
        } else if (tipoLogradouro.equalsIgnoreCase("Aeroporto")) {
            return TIPO_LOGRADOURO_AEROPORTO;
        } else if (tipoLogradouro.equalsIgnoreCase("Alameda")) {
            return TIPO_LOGRADOURO_ALAMEDA;
        } else if (tipoLogradouro.equalsIgnoreCase("Area")) {
            return TIPO_LOGRADOURO_AREA;
        } else if (tipoLogradouro.equalsIgnoreCase("Avenida")) {
            return TIPO_LOGRADOURO_AVENIDA;
        } else if (tipoLogradouro.equalsIgnoreCase("Campo")) {
            return TIPO_LOGRADOURO_CAMPO;
        } else if (tipoLogradouro.equalsIgnoreCase("Chácara")) {
            return TIPO_LOGRADOURO_CHACARA;
        } else if (tipoLogradouro.equalsIgnoreCase("Colônia")) {
            return TIPO_LOGRADOURO_COLONIA;
        } else if (tipoLogradouro.equalsIgnoreCase("Condomínio")) {
            return TIPO_LOGRADOURO_CONDOMINIO;
        } else if (tipoLogradouro.equalsIgnoreCase("Conjunto")) {
            return TIPO_LOGRADOURO_CONJUNTO;
        } else if (tipoLogradouro.equalsIgnoreCase("Distrito")) {
            return TIPO_LOGRADOURO_DISTRITO;
        } else if (tipoLogradouro.equalsIgnoreCase("Esplanada")) {
            return TIPO_LOGRADOURO_ESPLANADA;
        } else if (tipoLogradouro.equalsIgnoreCase("Estação")) {
            return TIPO_LOGRADOURO_ESTACAO;
        } else if (tipoLogradouro.equalsIgnoreCase("Estrada")) {
            return TIPO_LOGRADOURO_ESTRADA;
        } else if (tipoLogradouro.equalsIgnoreCase("Favela")) {
            return TIPO_LOGRADOURO_FAVELA;
        } else if (tipoLogradouro.equalsIgnoreCase("Fazenda")) {
            return TIPO_LOGRADOURO_FAZENDA;
        } else if (tipoLogradouro.equalsIgnoreCase("Feira")) {
            return TIPO_LOGRADOURO_FEIRA;
        } else if (tipoLogradouro.equalsIgnoreCase("Jardim")) {
            return TIPO_LOGRADOURO_JARDIM;
        } else if (tipoLogradouro.equalsIgnoreCase("Lago")) {
            return TIPO_LOGRADOURO_LAGO;
        } else if (tipoLogradouro.equalsIgnoreCase("Lagoa")) {
            return TIPO_LOGRADOURO_LAGOA;
        } else if (tipoLogradouro.equalsIgnoreCase("Largo")) {
            return TIPO_LOGRADOURO_LARGO;
        } else if (tipoLogradouro.equalsIgnoreCase("Loteamento")) {
            return TIPO_LOGRADOURO_LOTEAMENTO;
        } else if (tipoLogradouro.equalsIgnoreCase("Morro")) {
            return TIPO_LOGRADOURO_MORRO;
        } else if (tipoLogradouro.equalsIgnoreCase("Núcleo")) {
            return TIPO_LOGRADOURO_NUCLEO;
        } else if (tipoLogradouro.equalsIgnoreCase("Parque")) {
            return TIPO_LOGRADOURO_PARQUE;
        } else if (tipoLogradouro.equalsIgnoreCase("Passarela")) {
            return TIPO_LOGRADOURO_PASSARELA;
        } else if (tipoLogradouro.equalsIgnoreCase("Pátio")) {
            return TIPO_LOGRADOURO_PATIO;
        } else if (tipoLogradouro.equalsIgnoreCase("Praça")) {
            return TIPO_LOGRADOURO_PRACA;
        } else if (tipoLogradouro.equalsIgnoreCase("Quadra")) {
            return TIPO_LOGRADOURO_QUADRA;
        } else if (tipoLogradouro.equalsIgnoreCase("Recanto")) {
            return TIPO_LOGRADOURO_RECANTO;
        } else if (tipoLogradouro.equalsIgnoreCase("Residencial")) {
            return TIPO_LOGRADOURO_RESIDENCIAL;
        } else if (tipoLogradouro.equalsIgnoreCase("Rodovia")) {
            return TIPO_LOGRADOURO_RODOVIA;
        } else if (tipoLogradouro.equalsIgnoreCase("Rua")) {
            return TIPO_LOGRADOURO_RUA;
        } else if (tipoLogradouro.equalsIgnoreCase("Setor")) {
            return TIPO_LOGRADOURO_SETOR;
        } else if (tipoLogradouro.equalsIgnoreCase("Sítio")) {
            return TIPO_LOGRADOURO_SITIO;
        } else if (tipoLogradouro.equalsIgnoreCase("Travessa")) {
            return TIPO_LOGRADOURO_TRAVESSA;
        } else if (tipoLogradouro.equalsIgnoreCase("Trecho")) {
            return TIPO_LOGRADOURO_TRECHO;
        } else if (tipoLogradouro.equalsIgnoreCase("Vale")) {
            return TIPO_LOGRADOURO_VALE;
        } else if (tipoLogradouro.equalsIgnoreCase("Vereda")) {
            return TIPO_LOGRADOURO_VEREDA;
        } else if (tipoLogradouro.equalsIgnoreCase("Via")) {
            return TIPO_LOGRADOURO_VIA;
        } else if (tipoLogradouro.equalsIgnoreCase("Viaduto")) {
            return TIPO_LOGRADOURO_VIADUTO;
        } else if (tipoLogradouro.equalsIgnoreCase("Viela")) {
            return TIPO_LOGRADOURO_VIELA;
        } else if (tipoLogradouro.equalsIgnoreCase("Vila")) {
            return TIPO_LOGRADOURO_VILA;
        }
        return "";
    }

    /**
     * Labels a card type, ignoring case: C gives Crédito and D gives Débito. Null and other codes
     * give an empty string. tipoCartao performs the reverse lookup with the same two texts.
     */
    public static String getTipoCartao(String tipoCartao) {
        if (tipoCartao == null) {
            return "";
        }
        if (tipoCartao.equalsIgnoreCase(TIPO_CARTAO_CREDITO)) {
            return "Crédito";
        } else if (tipoCartao.equalsIgnoreCase(TIPO_CARTAO_DEBITO)) {
            return "Débito";
        }
        return "";
    }

    /**
     * Supplier type code to label, ignoring case: P gives Produtos, S gives Serviços, A gives
     * Produtos + Serviços and E gives Exame. tipoFornecedor reverses this using copies of the same
     * literals, so the two methods must change together. Null and unknown codes give an empty
     * string.
     */
    public static String getTipoFornecedor(String tipoFornecedor) {
        if (tipoFornecedor == null) {
            return "";
        }
        if (tipoFornecedor.equalsIgnoreCase(TIPO_FORNECEDOR_PRODUTOS)) {
            return "Produtos";
        } else if (tipoFornecedor.equalsIgnoreCase(TIPO_FORNECEDOR_SERVICOS)) {
            return "Serviços";
        } else if (tipoFornecedor.equalsIgnoreCase(TIPO_FORNECEDOR_PRODUTOS_SERVICOS)) {
            return "Produtos + Serviços";
        } else if (tipoFornecedor.equalsIgnoreCase(TIPO_FORNECEDOR_EXAME)) {
            return "Exame";
        }
        return "";
    }

    /**
     * Labels the person-type codes F and J as Fisica and Juridica, without accents. tipoPessoa
     * instead returns the accented forms and shows any unknown code as Jurídica. Here, null and
     * unknown codes give an empty string.
     */
    public static String getTipoEmpresa(String tipoPessoa) {
        if (tipoPessoa == null) {
            return "";
        }
        if (tipoPessoa.equalsIgnoreCase(TIPO_PESSOA_FISICA)) {
            return "Fisica";
        } else if (tipoPessoa.equalsIgnoreCase(TIPO_PESSOA_JURIDICA)) {
            return "Juridica";
        }
        return "";
    }

    /**
     * Supplier label to code, ignoring case. Accents must match, so "Servicos" gives an empty
     * string while "SERVIÇOS" gives "S". Null also gives an empty string.
     */
    public static String tipoFornecedor(String tipoFornecedor) {
        if (tipoFornecedor == null) {
            return "";
        }
        if (tipoFornecedor.equalsIgnoreCase("Produtos")) {
            return TIPO_FORNECEDOR_PRODUTOS;
        } else if (tipoFornecedor.equalsIgnoreCase("Serviços")) {
            return TIPO_FORNECEDOR_SERVICOS;
        } else if (tipoFornecedor.equalsIgnoreCase("Produtos + Serviços")) {
            return TIPO_FORNECEDOR_PRODUTOS_SERVICOS;
        } else if (tipoFornecedor.equalsIgnoreCase("Exame")) {
            return TIPO_FORNECEDOR_EXAME;
        }
        return "";
    }

    /**
     * Card label to code, ignoring case. "Credito" without its accent matches nothing and gives an
     * empty string, as null does.
     */
    public static String tipoCartao(String tipoCartao) {
        if (tipoCartao == null) {
            return "";
        }
        if (tipoCartao.equalsIgnoreCase("Crédito")) {
            return TIPO_CARTAO_CREDITO;
        }
        if (tipoCartao.equalsIgnoreCase("Débito")) {
            return TIPO_CARTAO_DEBITO;
        }
        return "";
    }

    /**
     * Only A and C have labels. The other alteration codes declared below, B and D, give an empty
     * string, as null and unknown codes do.
     */
    public static String getTipoAlteracao(String tipoAlteracao) {
        if (tipoAlteracao == null) {
            return "";
        } else if (tipoAlteracao.equalsIgnoreCase(TIPO_ALTERACAO_ALTERACAO)) {
            return "Alteração";
        } else if (tipoAlteracao.equalsIgnoreCase(TIPO_ALTERACAO_ALTERACAO_COM_CONFERENCIA)) {
            return "Alteração com Conferência";
        }
        return "";
    }

    /**
     * Reverse of tipoPeriodo: takes a label and returns the period code, comparing it with
     * tipoPeriodo's output for each code. Example: "mês atual" gives "M" and "Data da Última
     * Fatura" gives "F". Anything else, null included, gives an empty string.
     */
    public static String getTipoPeriodo(String tipoPeriodo) {
        if (tipoPeriodo == null) {
            return "";
        } else if (tipoPeriodo.equalsIgnoreCase(tipoPeriodo(TIPO_ZERAR_POLITICA_MES_ATUAL))) {
            return TIPO_ZERAR_POLITICA_MES_ATUAL;
        } else if (tipoPeriodo.equalsIgnoreCase(tipoPeriodo(TIPO_ZERAR_POLITICA_DATA_ULTIMA_FATURA))) {
            return TIPO_ZERAR_POLITICA_DATA_ULTIMA_FATURA;
        }
        return "";
    }

    /**
     * Blocking label to code through tipoBloqueio: "Avisar" gives "A" and "Proibir" gives "P",
     * ignoring case. Only these two labels are recognized; any other text, and null, gives an
     * empty string.
     */
    public static String getTipoBloqueio(String tipoBloqueio) {
        if (tipoBloqueio == null) {
            return "";
        } else if (tipoBloqueio.equalsIgnoreCase(tipoBloqueio(TIPO_BLOQUEIO_AVISAR))) {
            return TIPO_BLOQUEIO_AVISAR;
        } else if (tipoBloqueio.equalsIgnoreCase(tipoBloqueio(TIPO_BLOQUEIO_PROIBIR))) {
            return TIPO_BLOQUEIO_PROIBIR;
        }
        return "";
    }

    /**
     * Policy label to code through tipoPolitica. Six codes are tried in turn, and the first whose
     * label equals the input ignoring case wins. Example: "cota máxima por exame" equals
     * tipoPolitica("M") and returns "M". Labels outside those six, and null, give an empty string.
     */
    public static String getTipoPolitica(String tipoPolitica) {
        if (tipoPolitica == null) {
            return "";
        } else if (tipoPolitica.equalsIgnoreCase(tipoPolitica(TIPO_POLITICA_NENHUMA))) {
            return TIPO_POLITICA_NENHUMA;
        } else if (tipoPolitica.equalsIgnoreCase(tipoPolitica(TIPO_POLITICA_COTA))) {
            return TIPO_POLITICA_COTA;
        } else if (tipoPolitica.equalsIgnoreCase(tipoPolitica(TIPO_POLITICA_COTA_EXAME))) {
            return TIPO_POLITICA_COTA_EXAME;
        } else if (tipoPolitica.equalsIgnoreCase(tipoPolitica(TIPO_POLITICA_COTA_MAXIMA_EXAME))) {
            return TIPO_POLITICA_COTA_MAXIMA_EXAME;
        } else if (tipoPolitica.equalsIgnoreCase(tipoPolitica(TIPO_POLITICA_ADIANTAMENTO))) {
            return TIPO_POLITICA_ADIANTAMENTO;
        } else if (tipoPolitica.equalsIgnoreCase(tipoPolitica(TIPO_POLITICA_CREDITO))) {
            return TIPO_POLITICA_CREDITO;
        }
        return "";
    }

    /**
     * Code to label for the reset period, ignoring case: M gives Mês Atual and F gives Data da
     * Última Fatura. Null and other codes give an empty string. getTipoPeriodo depends on these
     * exact texts.
     */
    public static String tipoPeriodo(String tipoPeriodo) {
        if (tipoPeriodo == null) {
            return "";
        }
        if (tipoPeriodo.equalsIgnoreCase(Tipos.TIPO_ZERAR_POLITICA_MES_ATUAL)) {
            return "Mês Atual";
        }
        if (tipoPeriodo.equalsIgnoreCase(Tipos.TIPO_ZERAR_POLITICA_DATA_ULTIMA_FATURA)) {
            return "Data da Última Fatura";
        }
        return "";
    }

    /**
     * Code to label for the blocking mode, ignoring case: A gives Avisar, P gives Proibir and N
     * gives Nenhum. Null and unknown codes give an empty string. getTipoBloqueio reads these
     * labels back.
     */
    public static String tipoBloqueio(String tipoBloqueio) {
        if (tipoBloqueio == null) {
            return "";
        } else if (tipoBloqueio.equalsIgnoreCase(TIPO_BLOQUEIO_AVISAR)) {
            return "Avisar";
        } else if (tipoBloqueio.equalsIgnoreCase(TIPO_BLOQUEIO_PROIBIR)) {
            return "Proibir";
        } else if (tipoBloqueio.equalsIgnoreCase(TIPO_BLOQUEIO_NENHUM)) {
            return "Nenhum";
        }
        return "";
    }

    /**
     * Code to label for the seven policy codes, ignoring case. getTipoPolitica compares against
     * these texts, so editing a label here changes which input that method accepts. Null and
     * unknown codes give an empty string.
     */
    public static String tipoPolitica(String tipoPolitica) {
        if (tipoPolitica == null) {
            return "";
        } else if (tipoPolitica.equalsIgnoreCase(TIPO_POLITICA_NENHUMA)) {
            return "Nenhuma";
        } else if (tipoPolitica.equalsIgnoreCase(TIPO_POLITICA_COTA)) {
            return "Cota";
        } else if (tipoPolitica.equalsIgnoreCase(TIPO_POLITICA_COTA_EXAME)) {
            return "Cota mínima por exame";
        } else if (tipoPolitica.equalsIgnoreCase(TIPO_POLITICA_COTA_MAXIMA_EXAME)) {
            return "Cota máxima por exame";
        } else if (tipoPolitica.equalsIgnoreCase(TIPO_POLITICA_ADIANTAMENTO)) {
            return "Adiantamento";
        } else if (tipoPolitica.equalsIgnoreCase(TIPO_POLITICA_CREDITO)) {
            return "Crédito";
        } else if (tipoPolitica.equalsIgnoreCase(TIPO_POLITICA_UNIDADE_SAUDE)) {
            return "Unidade saúde";
        }
        return "";
    }

    /**
     * Label to authorization code for an exam under an agreement, ignoring case. Null and
     * unmatched labels give an empty string. The literals mirror those in
     * getTipoAutorizacaoConvenioExame and must be kept identical by hand for the round trip to
     * hold.
     */
    public static String tipoAutorizacaoConvenioExame(String tipoAutorizacao) {
        if (tipoAutorizacao == null) {
            return "";
        } else if (tipoAutorizacao.equalsIgnoreCase("Autorizar")) {
            return TIPO_AUTORIZACAO_CONVENIO_EXAME_AUTORIZAR;
        } else if (tipoAutorizacao.equalsIgnoreCase("Prazo")) {
            return TIPO_AUTORIZACAO_CONVENIO_EXAME_PRAZO;
        } else if (tipoAutorizacao.equalsIgnoreCase("Proibir")) {
            return TIPO_AUTORIZACAO_CONVENIO_EXAME_PROIBIR;
        } else if (tipoAutorizacao.equalsIgnoreCase("Não Faturar")) {
            return TIPO_AUTORIZACAO_CONVENIO_EXAME_NAO_FATURAR;
        } else if (tipoAutorizacao.equalsIgnoreCase("Contrassenha")) {
            return TIPO_AUTORIZACAO_CONVENIO_EXAME_CONTRASSENHA;
        } else if (tipoAutorizacao.equalsIgnoreCase("Apenas Faturamento")) {
            return TIPO_AUTORIZACAO_CONVENIO_EXAME_APENAS_FATURAMENTO;
        } else if (tipoAutorizacao.equalsIgnoreCase("Urgente")) {
            return TIPO_AUTORIZACAO_CONVENIO_EXAME_URGENTE;
        }
        return "";
    }

    /**
     * Code to label for the seven authorization codes. An unknown code gives the text Não
     * encontrado rather than an empty string, and passing that text to
     * tipoAutorizacaoConvenioExame gives an empty string. Null still gives an empty string.
     */
    public static String getTipoAutorizacaoConvenioExame(String tipoAutorizacao) {
        if (tipoAutorizacao == null) {
            return "";
        } else if (tipoAutorizacao.equalsIgnoreCase(TIPO_AUTORIZACAO_CONVENIO_EXAME_AUTORIZAR)) {
            return "Autorizar";
        } else if (tipoAutorizacao.equalsIgnoreCase(TIPO_AUTORIZACAO_CONVENIO_EXAME_PRAZO)) {
            return "Prazo";
        } else if (tipoAutorizacao.equalsIgnoreCase(TIPO_AUTORIZACAO_CONVENIO_EXAME_PROIBIR)) {
            return "Proibir";
        } else if (tipoAutorizacao.equalsIgnoreCase(TIPO_AUTORIZACAO_CONVENIO_EXAME_NAO_FATURAR)) {
            return "Não Faturar";
        } else if (tipoAutorizacao.equalsIgnoreCase(TIPO_AUTORIZACAO_CONVENIO_EXAME_CONTRASSENHA)) {
            return "Contrassenha";
        } else if (tipoAutorizacao.equalsIgnoreCase(TIPO_AUTORIZACAO_CONVENIO_EXAME_APENAS_FATURAMENTO)) {
            return "Apenas Faturamento";
        } else if (tipoAutorizacao.equalsIgnoreCase(TIPO_AUTORIZACAO_CONVENIO_EXAME_URGENTE)) {
            return "Urgente";
        }
        return "Não encontrado";
    }

    /**
     * Code to time-unit label: D gives Dia and M gives Mês. Every other non-null code falls
     * through to Ano, not only A. Null gives an empty string.
     */
    public static String getTipoTempoSoroteca(String tipoTempo) {
        if (tipoTempo == null) {
            return "";
        } else if (tipoTempo.equalsIgnoreCase(TIPO_TEMPO_SOROTECA_DIA)) {
            return "Dia";
        } else if (tipoTempo.equalsIgnoreCase(Tipos.TIPO_TEMPO_SOROTECA_MES)) {
            return "Mês";
        }
        return "Ano";
    }

    /**
     * Label to time-unit code: any label other than Dia or Mês (ignoring case), an empty one
     * included, gives "A". There is no null test, so null throws NullPointerException.
     */
    public static String tipoTempoSoroteca(String tipoTempo) {
        if (tipoTempo.equalsIgnoreCase("Dia")) {
            return TIPO_TEMPO_SOROTECA_DIA;
        } else if (tipoTempo.equalsIgnoreCase("Mês")) {
            return TIPO_TEMPO_SOROTECA_MES;
        }
        return TIPO_TEMPO_SOROTECA_ANO;
    }

    /**
     * Origin code to label: R gives Normal and K gives Kit; anything else gives Desconhecida. The
     * argument is dereferenced at once, so null throws NullPointerException.
     */
    public static String getTipoOrigemRequisicao(String tipoOrigem) {
        if (tipoOrigem.equalsIgnoreCase(TIPO_ORIGEM_REQUISICAO_NORMAL)) {
            return "Normal";
        } else if (tipoOrigem.equalsIgnoreCase(TIPO_ORIGEM_REQUISICAO_KIT)) {
            return "Kit";
        }
        return "Desconhecida";
    }

    /**
     * Label to stock-request status code, ignoring case. Unmatched labels give null, so callers
     * must test for it, and null input throws NullPointerException. The status declared for
     * completion with pending items, P, has no label here.
     */
    public static String situacaoRequisicaoEstoque(String situacaoRequisicao) {
        if (situacaoRequisicao.equalsIgnoreCase("Aberta")) {
            return TIPO_SITUACAO_REQUISICAO_ESTOQUE_ABERTA;
        } else if (situacaoRequisicao.equalsIgnoreCase("Cancelada")) {
            return TIPO_SITUACAO_REQUISICAO_ESTOQUE_CANCELADA;
        } else if (situacaoRequisicao.equalsIgnoreCase("Concluída")) {
            return TIPO_SITUACAO_REQUISICAO_ESTOQUE_CONCLUIDA;
        }
        return null;
    }

    /**
     * Status code to label for A, C and O. Any other code, P included, gives Desconhecida, which
     * situacaoRequisicaoEstoque turns into null. Null input throws NullPointerException.
     */
    public static String getSituacaoRequisicaoEstoque(String situacaoRequisicao) {
        if (situacaoRequisicao.equalsIgnoreCase(TIPO_SITUACAO_REQUISICAO_ESTOQUE_ABERTA)) {
            return "Aberta";
        } else if (situacaoRequisicao.equalsIgnoreCase(TIPO_SITUACAO_REQUISICAO_ESTOQUE_CANCELADA)) {
            return "Cancelada";
        } else if (situacaoRequisicao.equalsIgnoreCase(TIPO_SITUACAO_REQUISICAO_ESTOQUE_CONCLUIDA)) {
            return "Concluída";
        }
        return "Desconhecida";
    }

    public static String getTipoOperacaoEstoque(String tipoOperacaoEstoque) {
        if (tipoOperacaoEstoque.equalsIgnoreCase(TIPO_OPERACAO_ESTOQUE_INCLUSAO)) {
            return "Inclusão";
        } else if (tipoOperacaoEstoque.equalsIgnoreCase(TIPO_OPERACAO_ESTOQUE_BAIXA)) {
            return "Baixa de Materiais";
        } else if (tipoOperacaoEstoque.equalsIgnoreCase(TIPO_OPERACAO_ESTOQUE_ALTERACAO)) {
            return "Alteração de Estoque";
        } else if (tipoOperacaoEstoque.equalsIgnoreCase(TIPO_OPERACAO_ESTOQUE_MATERIAL_INUTILIZADO)) {
            return "Material Inutilizado";
        }
        return "Desconhecido";
    }

    /**
     * Label to stock operation code, comparing the input with getTipoOperacaoEstoque's output for
     * each code, so each label is written once. Example: "baixa de materiais" gives "B".
     * "Desconhecido" and any other unmatched text give null, and null input throws
     * NullPointerException.
     */
    public static String tipoOperacaoEstoque(String operacaoEstoque) {
        if (operacaoEstoque.equalsIgnoreCase(Tipos.getTipoOperacaoEstoque(TIPO_OPERACAO_ESTOQUE_INCLUSAO))) {
            return TIPO_OPERACAO_ESTOQUE_INCLUSAO;
        } else if (operacaoEstoque.equalsIgnoreCase((Tipos.getTipoOperacaoEstoque(TIPO_OPERACAO_ESTOQUE_BAIXA)))) {
            return TIPO_OPERACAO_ESTOQUE_BAIXA;
        } else if (operacaoEstoque.equalsIgnoreCase((Tipos.getTipoOperacaoEstoque(TIPO_OPERACAO_ESTOQUE_ALTERACAO)))) {
            return TIPO_OPERACAO_ESTOQUE_ALTERACAO;
        } else if (operacaoEstoque.equalsIgnoreCase((Tipos.getTipoOperacaoEstoque(TIPO_OPERACAO_ESTOQUE_MATERIAL_INUTILIZADO)))) {
            return TIPO_OPERACAO_ESTOQUE_MATERIAL_INUTILIZADO;
        }
        return null;
    }

    /**
     * Stock entry status code to label: A gives Aberto, O gives Conciliado and C gives Cancelado.
     * Other codes give Desconhecido, and null throws NullPointerException.
     */
    public static String tipoSituacaoLancamentoEstoque(String situacao) {
        if (situacao.equalsIgnoreCase(TIPO_SITUACAO_LANCAMENTO_ESTOQUE_ABERTO)) {
            return "Aberto";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_LANCAMENTO_ESTOQUE_CONCILIADO)) {
            return "Conciliado";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_LANCAMENTO_ESTOQUE_CANCELADO)) {
            return "Cancelado";
        }
        return "Desconhecido";
    }

    /**
     * Origin code of a stock entry to its label. Although the parameter is named situacao, it
     * holds a code from the TIPO_ORIGEM_LANCAMENTO_ESTOQUE_* group. Fifteen codes are recognized,
     * each with its own label. Other codes give Desconhecido, and null throws
     * NullPointerException.
     */
    public static String tipoOrigemLancamentoEstoque(String situacao) {
        if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_CONFERENCIA_ENTRADA)) {
            return "Conferência de Entrada";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MOVIMENTACAO_MANUAL)) {
            return "Manutenção de Estoque";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_AUTOMATICA_CELULA_ESTOQUE)) {
            return "Baixa Automática (célula de estoque)";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_AUTOMATICA_RESULTADO)) {
            return "Baixa Automática de Resultado";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_IMPRESSAO_ETIQUETA)) {
            return "Baixa Impressão Etiqueta";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_PATRIMONIO)) {
            return "Baixa Patrimônio";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_RECEPCAO)) {
            return "Baixa Recepção";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_ESTORNO_CONFERENCIA)) {
            return "Estorno Conferência";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_TRANSFERENCIA_ESTOQUE)) {
            return "Transf. entre Estoques";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_ESTORNO_TRANSFERENCIA_ESTOQUE)) {
            return "Estorno de Transf. entre Estoques";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_CONFERENCIA_ESTOQUE)) {
            return "Conferência de Estoque";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_SALDO_INICIAL)) {
            return "Saldo Inicial";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MONTAGEM_KIT)) {
            return "Montagem de Kit";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MOV_AUTOMATICA_PEDIDO_COMPRA)) {
            return "Pedido de Compra";
        } else if (situacao.equalsIgnoreCase(TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MOV_AUTOMATICA_NOTA_FISCAL)) {
            return "Nota Fiscal de Entrada";
        }
        return "Desconhecido";
    }

    /**
     * Supplier status within a quotation: A gives Aberto, C gives Desistiu and V gives Vencedor.
     * Other codes give Desconhecido, and null throws.
     */
    public static String tipoSituacaoFornecedorCotacao(String situacao) {
        if (situacao.equalsIgnoreCase(TIPO_SITUACAO_FORNECEDOR_COTACAO_ABERTO)) {
            return "Aberto";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_FORNECEDOR_COTACAO_DESISTIU)) {
            return "Desistiu";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_FORNECEDOR_COTACAO_VENCEDOR)) {
            return "Vencedor";
        }
        return "Desconhecido";
    }

    /**
     * Discount type: M gives Moeda and P gives Percentual. Other codes give Tipo desconhecido, and
     * null throws.
     */
    public static String tipoDesconto(String tipoDesconto) {
        if (tipoDesconto.equalsIgnoreCase(TIPO_DESCONTO_MOEDA)) {
            return "Moeda";
        } else if (tipoDesconto.equalsIgnoreCase(TIPO_DESCONTO_PERCENTUAL)) {
            return "Percentual";
        }
        return "Tipo desconhecido";
    }

    /**
     * This get-prefixed method converts a label to a code, the reverse of
     * situacaoMaterialFornecedor. Example: "sem estoque" gives "O". Unmatched labels give null,
     * and null input throws NullPointerException.
     */
    public static String getSituacaoMaterialFornecedor(String situacao) {
        if (situacao.equalsIgnoreCase("Não encontrado")) {
            return TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_ENCONTRADO;
        } else if (situacao.equalsIgnoreCase("Não vende")) {
            return TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_VENDE;
        } else if (situacao.equalsIgnoreCase("Sem estoque")) {
            return TIPO_SITUACAO_MATERIAL_FORNECEDOR_SEM_ESTOQUE;
        } else if (situacao.equalsIgnoreCase("Preço OK")) {
            return TIPO_SITUACAO_MATERIAL_FORNECEDOR_PRECO_OK;
        } else if (situacao.equalsIgnoreCase("Não configurado")) {
            return TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_CONFIGURADO;
        }
        return null;
    }

    /**
     * Code to label for the five supplier-material statuses. Unknown codes give null rather than
     * text, so a caller that displays the result must handle null.
     */
    public static String situacaoMaterialFornecedor(String situacao) {
        if (situacao.equalsIgnoreCase(TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_ENCONTRADO)) {
            return "Não encontrado";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_VENDE)) {
            return "Não vende";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_MATERIAL_FORNECEDOR_SEM_ESTOQUE)) {
            return "Sem estoque";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_MATERIAL_FORNECEDOR_PRECO_OK)) {
            return "Preço OK";
        } else if (situacao.equalsIgnoreCase(TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_CONFIGURADO)) {
            return "Não configurado";
        }
        return null;
    }

    /**
     * Label to quotation status code. Like getSituacaoMaterialFornecedor, this get-prefixed method
     * converts label to code. Unmatched labels give null, and null input throws.
     */
    public static String getTipoCotacao(String tipoCotacao) {
        if (tipoCotacao.equalsIgnoreCase("Aberta")) {
            return TIPO_COTACAO_ABERTA;
        } else if (tipoCotacao.equalsIgnoreCase("Cancelada")) {
            return TIPO_COTACAO_CANCELADA;
        } else if (tipoCotacao.equalsIgnoreCase("Finalizada")) {
            return TIPO_COTACAO_FINALIZADA;
        } else if (tipoCotacao.equalsIgnoreCase("Solicitada")) {
            return TIPO_COTACAO_SOLICITADA;
        }
        return null;
    }

    /**
     * Quotation status code to label for A, C, F and S. Unknown codes give null.
     */
    public static String tipoCotacao(String tipoCotacao) {
        if (tipoCotacao.equalsIgnoreCase(TIPO_COTACAO_ABERTA)) {
            return "Aberta";
        } else if (tipoCotacao.equalsIgnoreCase(TIPO_COTACAO_CANCELADA)) {
            return "Cancelada";
        } else if (tipoCotacao.equalsIgnoreCase(TIPO_COTACAO_FINALIZADA)) {
            return "Finalizada";
        } else if (tipoCotacao.equalsIgnoreCase(TIPO_COTACAO_SOLICITADA)) {
            return "Solicitada";
        }
        return null;
    }

    /**
     * Only C is tested: C gives Crédito, and every other non-null code gives Débito, not just D.
     * Null throws NullPointerException.
     */
    public static String tipoBaixa(String tipoBaixa) {
        if (tipoBaixa.equalsIgnoreCase(TIPO_BAIXA_CREDITO)) {
            return "Crédito";
        }
        return "Débito";
    }

    /**
     * A gives Adição; every other non-null code gives Subtração. getTipoOperacao reverses this
     * with the same two-way split, so A and S round-trip.
     */
    public static String tipoOperacao(String tipoOperacao) {
        if (tipoOperacao.equalsIgnoreCase(TIPO_OPERACAO_ADICIONA)) {
            return "Adição";
        }
        return "Subtração";
    }

    /**
     * Label to operation code: "Adição" in any letter case gives "A", and every other text gives
     * "S". Null throws NullPointerException.
     */
    public static String getTipoOperacao(String tipoOperacao) {
        if (tipoOperacao.equalsIgnoreCase("Adição")) {
            return TIPO_OPERACAO_ADICIONA;
        }
        return TIPO_OPERACAO_SUBTRAI;
    }

    /**
     * Labels the origin of a cash entry, one of thirteen codes, ignoring case. There are two
     * fallbacks: null gives Origem não configurada, and an unrecognized code gives Origem
     * Desconhecida.
     */
    public static String tipoOrigemLancamento(String origem) {
        if (origem == null) {
            return "Origem não configurada";
        }
        if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_USUARIO)) {
            return "Lançamento Manual";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_BAIXA)) {
            return "Baixa de Títulos";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_CAIXA_REQUISICAO)) {
            return "Caixa da Requisição";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_ESTORNO_REQUISICAO)) {
            return "Estorno de Requisição";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_ESTORNO_BAIXA)) {
            return "Estorno de Baixa";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_ESTORNO_LANCAMENTO)) {
            return "Estorno de Lançamento";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_CANCELAMENTO_LANCAMENTO)) {
            return "Cancelamento de Lançamento";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_TRANSFERENCIA_ENTRE_CONTAS)) {
            return "Transferência Entre Contas";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_ESTORNO_TRANSFERENCIA_ENTRE_CONTAS)) {
            return "Estorno de Transferência";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_CONCILIACAO_OUTRA_CONTA)) {
            return "Conciliação em Outra Conta";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_TRANSFERENCIA_PAGAMENTOS)) {
            return "Transf. Pagamentos";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_TROCA_CONVENIO)) {
            return "Troca de Convênio";
        } else if (origem.equalsIgnoreCase(LANCTO_TIPO_ORIGEM_TRANSFERENCIA_ENTRE_CONTAS_FILIAIS)) {
            return "Transferência Entre Filiais";
        }
        return "Origem Desconhecida";
    }

    public static String tipoSexo(String sexo) {
        if (sexo == null || sexo.equalsIgnoreCase(SEXO_MASCULINO)) {
            return "Masculino";
        } else if (sexo.equalsIgnoreCase(SEXO_AMBOS)) {
            return "Ambos";
        } else if (sexo.equalsIgnoreCase(SEXO_INDETERMINADO)) {
            return "Indeterminado";
        }
        return "Feminino";
    }

    /**
     * Gives one of only two codes: null or "Masculino" (ignoring case) gives M, and everything
     * else gives F. So the labels Ambos and Indeterminado produced by tipoSexo come back as F, not
     * as A or I.
     */
    public static String tipoSexoPorDescricao(String sexo) {
        if (sexo == null || sexo.equalsIgnoreCase(SEXO_MASCULINO_DESCRICAO)) {
            return SEXO_MASCULINO;
        }
        return SEXO_FEMININO;
    }

    /**
     * Exam status code to label, over twelve codes including U for Urgente, ignoring case. Null
     * and unknown codes both give Sem resultado, the text that getCodigoSituacaoExame maps to
     * SITUACAO_SEMRESULTADO.
     */
    public static String tipoSituacaoExame(String situacao) {
        if (situacao == null) {
            return "Sem resultado";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_LANCADO)) {
            return "Lançado";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_CONFERIDO)) {
            return "Conferido";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_IMPRESSO)) {
            return "Impresso";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_A_COLETAR)) {
            return "A coletar";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_FALTA_MATERIAL)) {
            return "Falta material";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_RECOLETA)) {
            return "Recoleta";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_APENAS_FATURAMENTO)) {
            return "Faturamento";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_SALVO_PARCIAL)) {
            return "Salvo parcial";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_ENTREGUE)) {
            return "Entregue";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_TRANSPORTE)) {
            return "Transporte";
        } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_REPETICAO)) {
            return "Repetição";
        } else if (situacao.equalsIgnoreCase(SITUACAO_URGENTE)) {
            return "Urgente";
        }
        return "Sem resultado";
    }

    /**
     * Reverse of tipoSituacaoExame, ignoring case, for eleven labels plus Sem resultado. Urgente
     * has no branch, so it and any unmatched label fall through to SITUACAO_SEMRESULTADO. Null
     * throws NullPointerException. Example: "falta material" gives "F".
     */
    public static String getCodigoSituacaoExame(String situacao) {
        if (situacao.equalsIgnoreCase("Sem resultado")) {
            return SITUACAO_SEMRESULTADO;
        } else if (situacao.equalsIgnoreCase("Lançado")) {
            return SITUACAO_LANCADO;
        } else if (situacao.equalsIgnoreCase("Conferido")) {
            return SITUACAO_CONFERIDO;
        } else if (situacao.equalsIgnoreCase("Impresso")) {
            return SITUACAO_IMPRESSO;
        } else if (situacao.equalsIgnoreCase("A coletar")) {
            return SITUACAO_A_COLETAR;
        } else if (situacao.equalsIgnoreCase("Falta material")) {
            return SITUACAO_FALTA_MATERIAL;
        } else if (situacao.equalsIgnoreCase("Recoleta")) {
            return SITUACAO_RECOLETA;
        } else if (situacao.equalsIgnoreCase("Faturamento")) {
            return SITUACAO_APENAS_FATURAMENTO;
        } else if (situacao.equalsIgnoreCase("Salvo parcial")) {
            return SITUACAO_SALVO_PARCIAL;
        } else if (situacao.equalsIgnoreCase("Entregue")) {
            return SITUACAO_ENTREGUE;
        } else if (situacao.equalsIgnoreCase("Transporte")) {
            return SITUACAO_TRANSPORTE;
        } else if (situacao.equalsIgnoreCase("Repetição")) {
            return SITUACAO_REPETICAO;
        }
        return SITUACAO_SEMRESULTADO;
    }

    /**
     * Picks the color pair for an exam status. Each of the eleven statuses tested has its own
     * COR_* array; null, U and any unknown code get COR_SEM_RESULTADO. The returned arrays are the
     * shared static instances, so a caller that writes into one changes it for every later call.
     */
    public static Color[] getCorSituacaoExame(String situacao) {
        if (situacao != null) {
            if (situacao.equalsIgnoreCase(Tipos.SITUACAO_LANCADO)) {
                return COR_LANCADO;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_CONFERIDO)) {
                return COR_CONFERIDO;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_IMPRESSO)) {
                return COR_IMPRESSO;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_FALTA_MATERIAL)) {
                return COR_FALTA_MATERIAL;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_RECOLETA)) {
                return COR_RECOLETA;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_A_COLETAR)) {
                return COR_A_COLETAR;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_APENAS_FATURAMENTO)) {
                return COR_APENAS_FATURAMENTO;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_SALVO_PARCIAL)) {
                return COR_SALVO_PARCIAL;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_REPETICAO)) {
                return COR_REPETICAO;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_ENTREGUE)) {
                return COR_ENTREGUE;
            } else if (situacao.equalsIgnoreCase(Tipos.SITUACAO_TRANSPORTE)) {
                return COR_TRANSPORTE;
            }
        }
        return COR_SEM_RESULTADO;
    }

    /**
     * Null or T gives Titular; every other code gives Dependente.
     */
    public static String tipoTitularDependente(String tipo) {
        if (tipo == null || tipo.equalsIgnoreCase(CONVENIO_TITULAR)) {
            return "Titular";
        }
        return "Dependente";
    }

    /**
     * Labels where a material is used, with null treated as C. R has no branch of its own and
     * reaches the final Resultado, as any unknown code does.
     */
    public static String tipoMaterialUtilizadoUtilizar(String utilizado) {
        if (utilizado == null || utilizado.equalsIgnoreCase(MATERIAL_UTILIZADO_COLETA)) {
            return "Coleta";
        } else if (utilizado.equalsIgnoreCase(MATERIAL_UTILIZADO_TRIAGEM)) {
            return "Triagem";
        } else if (utilizado.equalsIgnoreCase(MATERIAL_UTILIZADO_REQUISICAO)) {
            return "Requisição";
        } else if (utilizado.equalsIgnoreCase(MATERIAL_UTILIZADO_IMPRESSAO)) {
            return "Impressão";
        } else if (utilizado.equalsIgnoreCase(MATERIAL_UTILIZADO_ENTREGA)) {
            return "Entrega";
        } else if (utilizado.equalsIgnoreCase(MATERIAL_UTILIZADO_REAGENTE)) {
            return "Reagente";
        }
        return "Resultado";
    }

    /**
     * Age unit label: null, empty or A gives ano(s), M gives mes(es), and everything else, D
     * included, gives dia(s). The explicit null test runs before Funcoes.textoVazio, so null is
     * handled here whatever that helper does with it.
     */
    public static String tipoIdade(String idade) {
        if (idade == null || Funcoes.textoVazio(idade) || idade.equalsIgnoreCase(Tipos.IDADE_ANO)) {
            return "ano(s)";
        } else if (idade.equalsIgnoreCase(Tipos.IDADE_MES)) {
            return "mes(es)";
        }
        return "dia(s)";
    }

    /**
     * Color code to label, with null counted as B. I (COR_NAO_INFORMADO) has no branch and, like
     * any unknown code, reaches Não informado. tipoCodigoCor reverses these labels.
     */
    public static String tipoCor(String cor) {
        if (cor == null || cor.equalsIgnoreCase(COR_BRANCO)) {
            return "Branco";
        } else if (cor.equalsIgnoreCase(COR_PARDO)) {
            return "Pardo";
        } else if (cor.equalsIgnoreCase(COR_AMARELO)) {
            return "Amarelo";
        } else if (cor.equalsIgnoreCase(COR_NEGRO)) {
            return "Negro";
        } else if (cor.equalsIgnoreCase(COR_INDIGENA)) {
            return "Indígena";
        } else if (cor.equalsIgnoreCase(COR_OUTRO)) {
            return "Outro";
        }
        return "Não informado";
    }


    /**
     * Label to color code through a String switch. The switch is exact and case-sensitive, and it
     * throws NullPointerException on null. Example: "Pardo" gives "P", but "pardo" and any
     * unlisted text reach the default branch and give "I".
     */
    public static String tipoCodigoCor(String cor) {
        switch (cor) {
            case "Branco":
                return Tipos.COR_BRANCO;
            case "Pardo":
                return Tipos.COR_PARDO;
            case "Amarelo":
                return Tipos.COR_AMARELO;
            case "Negro":
                return Tipos.COR_NEGRO;
            case "Indígena":
                return Tipos.COR_INDIGENA;
            case "Outro":
                return Tipos.COR_OUTRO;
            // The explicit label Não informado shares the default branch, so it gives the same
            // code as any unmatched text.
            case "Não informado":
            default:
                return Tipos.COR_NAO_INFORMADO;
        }
    }

    /**
     * Accepts the feminine labels Branca, Parda, Amarela and Negra, plus Outro, ignoring case, and
     * returns the internal color codes; null counts as Branca. There is no branch for Indígena, so
     * that label gets I, as any other unmatched text does.
     */
    public static String tipoCorParaEvtevex(String cor) {
        if (cor == null || cor.equalsIgnoreCase("Branca")) {
            return COR_BRANCO;
        } else if (cor.equalsIgnoreCase("Parda")) {
            return COR_PARDO;
        } else if (cor.equalsIgnoreCase("Amarela")) {
            return COR_AMARELO;
        } else if (cor.equalsIgnoreCase("Negra")) {
            return COR_NEGRO;
        } else if (cor.equalsIgnoreCase("Outro")) {
            return COR_OUTRO;
        }
        return COR_NAO_INFORMADO;
    }

    public static String tipoEstadoCivil(String estado) {
        if (estado == null || estado.equalsIgnoreCase(Tipos.CIVIL_SOLTEIRO)) {
            return "Solteiro";
        } else if (estado.equalsIgnoreCase(Tipos.CIVIL_UNIAO_ESTAVEL)) {
            return "União estável";
        } else if (estado.equalsIgnoreCase(Tipos.CIVIL_CASADO)) {
            return "Casado";
        } else if (estado.equalsIgnoreCase(Tipos.CIVIL_VIUVO)) {
            return "Viúvo";
        } else if (estado.equalsIgnoreCase(Tipos.CIVIL_DIVORCIADO)) {
            return "Divorciado";
        } else if (estado.equalsIgnoreCase(Tipos.CIVIL_OUTRO)) {
            return "Outro";
        }
        return "Não informado";
    }

    public static String tipoPagamento(String pagamento) {
        if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_CHEQUE)) {
            return "Cheque";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_CARTAO_DEBITO)) {
            return "Cartão de Débito";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_CARTAO_CREDITO)) {
            return "Cartão de Crédito";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_CARTAO)) {
            return "Cartão";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_PREDATADO)) {
            return "Cheque Pré-Datado";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_CAUCAO)) {
            return "Cheque Caução";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_DINHEIRO)) {
            return "Dinheiro";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_PROMISSORIA)) {
            return "Promissória";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_CHEQUE_TERCEIRO)) {
            return "Cheque de Terceiro";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_BOLETO)) {
            return "Boleto";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_DEPOSITO_BANCARIO)) {
            return "Depósito Bancário";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_REPASSE)) {
            return "Repasse";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_AUTORIZACAO_DEBITO)) {
            return "Autorização Débito";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_DEBITO_AUTOMATICO)) {
            return "Débito Automático";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_ONLINE)) {
            return "Pagamento On-line";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_DESCONTO_FOLHA)) {
            return "Desconto em folha";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_TRANSFERENCIA_BANCARIA)) {
            return "Transferência Bancária";
        } else if (pagamento != null && pagamento.equalsIgnoreCase(Tipos.TIPO_PGTO_PIX)) {
            return "Pix";
        }
        return "";
    }

    /**
     * Label to payment code. The label Autorização Débito has no branch; it reaches the final
     * return, which gives Z, the code for that label. Every other unmatched text, and null, also
     * gives Z, so Z can't signal an unrecognized label. Example: "PIX" gives "Y", and "Cartao"
     * without its accent gives "Z".
     */
    public static String getTipoPagamento(String pagamento) {
        if (pagamento != null && pagamento.equalsIgnoreCase("Cheque")) {
            return TIPO_PGTO_CHEQUE;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Cartão de Débito")) {
            return TIPO_PGTO_CARTAO_DEBITO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Cartão de Crédito")) {
            return TIPO_PGTO_CARTAO_CREDITO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Cartão")) {
            return TIPO_PGTO_CARTAO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Cheque Pré-Datado")) {
            return TIPO_PGTO_PREDATADO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Cheque Caução")) {
            return TIPO_PGTO_CAUCAO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Dinheiro")) {
            return TIPO_PGTO_DINHEIRO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Promissória")) {
            return TIPO_PGTO_PROMISSORIA;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Cheque de Terceiro")) {
            return TIPO_PGTO_CHEQUE_TERCEIRO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Boleto")) {
            return TIPO_PGTO_BOLETO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Depósito Bancário")) {
            return TIPO_PGTO_DEPOSITO_BANCARIO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Repasse")) {
            return TIPO_PGTO_REPASSE;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Débito Automático")) {
            return TIPO_PGTO_DEBITO_AUTOMATICO;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Pagamento On-line")) {
            return TIPO_PGTO_ONLINE;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Desconto em folha")) {
            return TIPO_PGTO_DESCONTO_FOLHA;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Transferência Bancária")) {
            return TIPO_PGTO_TRANSFERENCIA_BANCARIA;
        } else if (pagamento != null && pagamento.equalsIgnoreCase("Pix")) {
            return TIPO_PGTO_PIX;
        }
        return TIPO_PGTO_AUTORIZACAO_DEBITO;
    }

    /**
     * X gives Caixa; null and every other code give Conta corrente.
     */
    public static String tipoContaCorrente(String tipo) {
        if (tipo != null && tipo.equalsIgnoreCase(Tipos.TIPO_CONTA_CAIXA)) {
            return "Caixa";
        }
        return "Conta corrente";
    }

    /**
     * Caixa in any letter case gives X; null and every other text give C. Together with
     * tipoContaCorrente, both codes round-trip.
     */
    public static String getTipoContaCorrente(String tipo) {
        if (tipo != null && tipo.equalsIgnoreCase("Caixa")) {
            return TIPO_CONTA_CAIXA;
        }
        return TIPO_CONTA_CORRENTE;
    }

    /**
     * D gives Débito; any other non-null code gives Crédito. Null throws NullPointerException.
     */
    public static String tipoLancamentoCaixa(String tipo) {
        if (tipo.equalsIgnoreCase(Tipos.TIPO_LANCTOCX_DEBITO)) {
            return "Débito";
        }
        return "Crédito";
    }

    /**
     * E gives Entrada; any other non-null code gives Saída. Null throws NullPointerException.
     */
    public static String tipoLancamentoEstoque(String tipo) {
        if (tipo.equalsIgnoreCase(Tipos.TIPO_LANCTO_ESTOQUE_ENTRADA)) {
            return "Entrada";
        }
        return "Saída";
    }

    /**
     * Null or C gives graphic printing and T gives thermal printing; every other code, D or not,
     * gives direct printing.
     */
    public static String tipoLayoutImpressao(String tipo) {
        if (tipo == null || tipo.equalsIgnoreCase(Tipos.TIPO_LAYOUT_CANVAS)) {
            return "Impressão gráfica";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_LAYOUT_TERMICA)) {
            return "Impressão térmica";
        }
        return "Impressão direta";
    }

    /**
     * Null or T gives Tabela; any other code gives Requisição.
     */
    public static String tipoCalculoFatura(String tipo) {
        if (tipo == null || tipo.equalsIgnoreCase(Tipos.TIPO_CALCULO_FATURA_TABELA)) {
            return "Tabela";
        }
        return "Requisição";
    }

    /**
     * Null or M gives Multiplicação; any other code gives Divisão.
     */
    public static String tipoCalculoCH(String tipo) {
        if (tipo == null || tipo.equalsIgnoreCase(Tipos.TIPO_CALCULO_CH_MULTIPLICA)) {
            return "Multiplicação";
        }
        return "Divisão";
    }

    /**
     * R gives Receita and D gives Despesa; every other non-null code gives Custo. Null throws
     * NullPointerException.
     */
    public static String tipoPlanoContas(String tipo) {
        if (tipo.equalsIgnoreCase(Tipos.TIPO_PLANO_CONTA_RECEITA)) {
            return "Receita";
        }
        if (tipo.equalsIgnoreCase(Tipos.TIPO_PLANO_CONTA_DESPESA)) {
            return "Despesa";
        }
        return "Custo";
    }

    /**
     * Null gives an empty string. A gives Adição, and every other code gives Subtração.
     */
    public static String tipoCentroCusto(String tipo) {
        if (null == tipo) {
            return "";
        }
        if (tipo.equalsIgnoreCase(Tipos.TIPO_CENTRO_CUSTO_ADICAO)) {
            return "Adição";
        }
        return "Subtração";
    }

    /**
     * Null and R skip the inner chain and share the final Código da Requisição. Any other code is
     * looked up among fourteen sort orders, ignoring case, and a code not found gives null. So
     * unlike null input, an unknown code yields no text. Example: "P" gives Dt. Req. + Nome
     * Paciente, while "Q" gives null.
     */
    public static String tipoOrdemFatura(String tipo) {
        if ((tipo != null) && (!tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_REQUISICAO))) {
            if (tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_DATA_REQUISICAO)) {
                return "Data da Requisição";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_DATA_FATURA)) {
                return "Data da Fatura";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_NOME_PACIENTE)) {
                return "Nome do Paciente";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_GUIA_REQUISICAO)) {
                return "Guia da Requisição";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_CRM_MEDICO)) {
                return "CRM do Médico";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_NOME_MEDICO)) {
                return "Nome do Médico";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ORDEM_FATURA_DATA_REQUISICAO_GUIA_EXAME)) {
                return "Dt. Req. + Guia Exame";
            } else if (tipo.equalsIgnoreCase(TIPO_ORDEM_FATURA_MATRICULA)) {
                return "Matrícula";
            } else if (tipo.equalsIgnoreCase(TIPO_ORDEM_FATURA_DESTINO_REQUISICAO)) {
                return "Destino + Cód. Requisição";
            } else if (tipo.equalsIgnoreCase(TIPO_ORDEM_FATURA_DATA_REQUISICAO_NOME_PACIENTE)) {
                return "Dt. Req. + Nome Paciente";
            } else if (tipo.equalsIgnoreCase(TIPO_SETOR_FATURA_CODIGO_REQUISICAO)) {
                return "Tp. Setor + Cód. Requisição";
            } else if (tipo.equalsIgnoreCase(TIPO_ORDEM_FATURA_CONVENIO_ALA_CODIGO_REQUISICAO)) {
                return "Convênio + Ala + Cód. Req.";
            } else if (tipo.equalsIgnoreCase(TIPO_ORDEM_FATURA_EMPRESA_CODIGO_REQUISICAO)) {
                return "Empresa Paciente + Cód. Requisição";
            } else if (tipo.equalsIgnoreCase(TIPO_ORDEM_FATURA_EMPRESA_NOME_PACIENTE)) {
                return "Empresa Paciente + Nome do Paciente";
            } else {
                return null;
            }
        }
        return "Código da Requisição";
    }

    /**
     * Null and N give Não Certificar, and F, U and S have their own labels. Any other code gives
     * null.
     */
    public static String getTipoCertificacaoAssinatura(String tipo) {
        if ((tipo != null) && (!tipo.equalsIgnoreCase(Tipos.TIPO_CERTIFICACAO_ASSINATURA_NAO_CERTIFICAR))) {
            if (tipo.equalsIgnoreCase(Tipos.TIPO_CERTIFICACAO_ASSINATURA_FILIAL)) {
                return "Filial";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CERTIFICACAO_ASSINATURA_USUARIO_OU_FILIAL)) {
                return "Usuário ou filial";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CERTIFICACAO_ASSINATURA_SETOR_OU_FILIAL)) {
                return "Setor ou filial";
            } else {
                return null;
            }
        }
        return "Não Certificar";
    }

    /**
     * Only R gives Realizante; null, S and every other code give Solicitante.
     */
    public static String tipoMedico(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(TIPO_MEDICO_SOLICITANTE))) {
            return "Solicitante";
        }
        if (tipo != null && tipo.equalsIgnoreCase(TIPO_MEDICO_REALIZANTE)) {
            return "Realizante";
        }
        return "Solicitante";
    }

    /**
     * Null is treated the same as C.
     */
    public static String tipoRecipiente(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(RECIPIENTE_COLETA))) {
            return "Coleta";
        }
        return "Solicitante";
    }

    /**
     * Payment period: null or D gives Diário, followed by S, Q, M and B. Every other code, T
     * included, gives Trimestral.
     */
    public static String tipoPagamentoConvenio(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_PGTO_CONVENIO_DIARIO))) {
            return "Diário";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_PGTO_CONVENIO_SEMANAL)) {
            return "Semanal";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_PGTO_CONVENIO_QUINZENAL)) {
            return "Quinzenal";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_PGTO_CONVENIO_MENSAL)) {
            return "Mensal";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_PGTO_CONVENIO_BIMESTRAL)) {
            return "Bimestral";
        }
        return "Trimestral";
    }

    /**
     * Null or D gives Duplicata, C gives Carteira and A gives DARF; every other code gives Boleto.
     * getTipoDocumento reverses this with matching defaults, so all four codes round-trip.
     */
    public static String tipoDocumento(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_DOCUMENTO_DUPLICATA))) {
            return "Duplicata";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_DOCUMENTO_CARTEIRA)) {
            return "Carteira";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_DOCUMENTO_DARF)) {
            return "DARF";
        }
        return "Boleto";
    }

    /**
     * Null or Duplicata gives D; unmatched text gives B.
     */
    public static String getTipoDocumento(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase("Duplicata"))) {
            return Tipos.TIPO_DOCUMENTO_DUPLICATA;
        } else if (tipo.equalsIgnoreCase("Carteira")) {
            return Tipos.TIPO_DOCUMENTO_CARTEIRA;
        } else if (tipo.equalsIgnoreCase("DARF")) {
            return Tipos.TIPO_DOCUMENTO_DARF;
        }
        return Tipos.TIPO_DOCUMENTO_BOLETO;
    }

    /**
     * The case labels are int constants, so PENDENCIA_PACIENTE_* must stay compile-time constants
     * for this switch to compile. Values with no case, 0 included, get Não apresentar.
     */
    public static String tipoPendenciaPaciente(int p) {
        String retorno = "";
        switch (p) {
            case Tipos.PENDENCIA_PACIENTE_OBSERVACOES:
                retorno = "Devedoras";
                break;
            case Tipos.PENDENCIA_PACIENTE_DEVEDORAS:
                retorno = "Observações";
                break;
            case Tipos.PENDENCIA_PACIENTE_AMBAS:
                retorno = "Devedoras/Observações";
                break;
            default:
                retorno = "Não apresentar";
                break;
        }
        return retorno;
    }

    /**
     * Integration mode: null or N gives Não integrar, F gives Filial and W gives Filial enviando
     * web; every other code gives Matriz. tipoIntegracaoDescricao is its reverse with the same
     * default, so all four codes round-trip.
     */
    public static String tipoIntegracao(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_INTEGRACAO_NAO_INTEGRA))) {
            return "Não integrar";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_INTEGRACAO_FILIAL)) {
            return "Filial";
        } else if (tipo.equalsIgnoreCase(TIPO_INTEGRACAO_FILIAL_SEM_WEB)) {
            return "Filial enviando web";
        }
        return "Matriz";
    }

    /**
     * Label to integration code: null counts as Não integrar, and unmatched labels give M.
     */
    public static String tipoIntegracaoDescricao(String descricao) {
        if ((descricao == null) || (descricao.equalsIgnoreCase("Não integrar"))) {
            return Tipos.TIPO_INTEGRACAO_NAO_INTEGRA;
        } else if (descricao.equalsIgnoreCase("Filial")) {
            return Tipos.TIPO_INTEGRACAO_FILIAL;
        } else if (descricao.equalsIgnoreCase("Filial enviando web")) {
            return Tipos.TIPO_INTEGRACAO_FILIAL_SEM_WEB;
        }
        return Tipos.TIPO_INTEGRACAO_MATRIZ;
    }

    /**
     * Null or T gives Tipo; any other code gives Usuário.
     */
    public static String tipoControleAcesso(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_CONTROLE_ACESSO_TIPO))) {
            return "Tipo";
        }
        return "Usuário";
    }

    /**
     * Null or T gives Permitido and P gives Proibido; every other code, D included, gives Padrão.
     */
    public static String tipoMedicoDestino(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_MEDICO_DESTINO_PERMITIDO))) {
            return "Permitido";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_MEDICO_DESTINO_PROIBIDO)) {
            return "Proibido";
        }
        return "Padrão";
    }

    /**
     * Null or N gives Não modificar, and R gives the label that removes the signature. Every other
     * code, M included, reaches the label that keeps the signature.
     */
    public static String tipoConvenioApoioLayout(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.CONVENIO_APOIO_LAYOT_NAO_MODIFICA))) {
            return "Não modificar";
        } else if (tipo.equalsIgnoreCase(Tipos.CONVENIO_APOIO_LAYOT_REMOVE_ASSINATURA)) {
            return "Modificar, remove assinatura";
        }
        return "Modificar, mantêm assinatura";
    }

    /**
     * Null or C gives Coleta; any other code gives Triagem.
     */
    public static String tipoEtiquetaSoroteca(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.ETIQUETA_SOROTECA_COLETA))) {
            return "Coleta";
        }
        return "Triagem";
    }

    /**
     * Branch type: null or C gives Análises Clínicas and V gives Veterinária; everything else, A
     * included, gives Alimentos.
     */
    public static String tipoFilial(String tipo) {
        if (null == tipo || (tipo.equalsIgnoreCase(Tipos.TIPO_FILIAL_CLINICAS))) {
            return "Análises Clínicas";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_FILIAL_VETERINARIA)) {
            return "Veterinária";
        }
        return "Alimentos";
    }

    /**
     * Null or A gives Ambiente, and C, D and G have their own labels. Every other code, R
     * included, gives Resfriado.
     */
    public static String tipoRecebimentoProduto(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_RECEBIMENTO_PRODUTO_AMBIENTE))) {
            return "Ambiente";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_RECEBIMENTO_PRODUTO_CONGELADO)) {
            return "Congelado";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_RECEBIMENTO_PRODUTO_DECOMPOSICAO)) {
            return "Decomposição";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_RECEBIMENTO_PRODUTO_GELO)) {
            return "Cristais de gelo";
        }
        return "Resfriado";
    }

    /**
     * Null or C gives Código and A gives Adição; every other code, P included, gives Página e
     * ordem.
     */
    public static String tipoOrdemExamesComprovante(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.ORDEM_CODIGO_EXAME_COMPROVANTE))) {
            return "Código";
        } else if (tipo.equalsIgnoreCase(Tipos.ORDEM_ADICAO_EXAME_COMPROVANTE)) {
            return "Adição";
        }
        return "Página e ordem";
    }

    /**
     * Null or R gives Receber; anything else gives Pagar.
     */
    public static String tipoReceberPagar(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_RECEBERPAGAR_RECEBER))) {
            return "Receber";
        }
        return "Pagar";
    }

    /**
     * Null or Receber gives R, and anything else gives P. Together with tipoReceberPagar, both
     * codes round-trip.
     */
    public static String getTipoReceberPagar(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase("Receber"))) {
            return Tipos.TIPO_RECEBERPAGAR_RECEBER;
        }
        return Tipos.TIPO_RECEBERPAGAR_PAGAR;
    }

    /**
     * Interest period: null or D gives ao dia, M gives ao mês and A gives ao ano. Every other
     * code, V included, gives avulso.
     */
    public static String tipoJuros(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_JUROS_DIA))) {
            return "ao dia";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_JUROS_MES)) {
            return "ao mês";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_JUROS_ANO)) {
            return "ao ano";
        }
        return "avulso";
    }

    /**
     * Null or U gives Funcionário, and F, C, P (Responsável) and I (Fiscal) have their own labels.
     * Every other code, R and E included, gives Representante.
     */
    public static String tipoEntidade(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_ENTIDADE_FUNCIONARIO))) {
            return "Funcionário";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ENTIDADE_FORNECEDOR)) {
            return "Fornecedor";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_ENTIDADE_COLETADOR)) {
            return "Coletador";
        } else if (tipo.equalsIgnoreCase(TIPO_ENTIDADE_RESPONSAVEL)) {
            return "Responsável";
        } else if (tipo.equalsIgnoreCase(TIPO_ENTIDADE_FISCAL)) {
            return "Fiscal";
        }
        return "Representante";
    }

    /**
     * Label to registry code. Null or Funcionário gives U, and four other labels have their own
     * codes. Every unmatched text, Empresa included, gives O (TIPO_CADASTRO_CONVENIO).
     */
    public static String getTipoCadastro(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase("Funcionário"))) {
            return Tipos.TIPO_CADASTRO_FUNCIONARIO;
        } else if (tipo.equalsIgnoreCase("Fornecedor")) {
            return Tipos.TIPO_CADASTRO_FORNECEDOR;
        } else if (tipo.equalsIgnoreCase("Coletador")) {
            return Tipos.TIPO_CADASTRO_COLETADOR;
        } else if (tipo.equalsIgnoreCase("Representante")) {
            return Tipos.TIPO_CADASTRO_REPRESENTANTE;
        } else if (tipo.equalsIgnoreCase("Paciente")) {
            return Tipos.TIPO_CADASTRO_PACIENTE;
        }
        return Tipos.TIPO_CADASTRO_CONVENIO;
    }

    /**
     * Code to registry label. TIPO_CADASTRO_RESPONSAVEL and TIPO_CADASTRO_PACIENTE share the
     * letter P, so P always yields Paciente. E gives Empresa, and unmatched codes, O included,
     * give Convênio.
     */
    public static String tipoCadastro(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_CADASTRO_FUNCIONARIO))) {
            return "Funcionário";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CADASTRO_FORNECEDOR)) {
            return "Fornecedor";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CADASTRO_COLETADOR)) {
            return "Coletador";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CADASTRO_REPRESENTANTE)) {
            return "Representante";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CADASTRO_PACIENTE)) {
            return "Paciente";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CADASTRO_EMPRESA)) {
            return "Empresa";
        }
        return "Convênio";
    }

    /**
     * Null or A gives Aberto and C gives Cancelado; every other code, O included, gives
     * Conciliado.
     */
    public static String tipoSituacaoLancamento(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.LANCAMENTO_ABERTO))) {
            return "Aberto";
        } else if (tipo.equalsIgnoreCase(Tipos.LANCAMENTO_CANCELADO)) {
            return "Cancelado";
        }
        return "Conciliado";
    }

    /**
     * Status of a receivable or payable, with thirteen codes labeled and null counted as A. Every
     * other code, X included, gives Excluído. Example: "T" gives Cartório and "S" gives Protesto.
     */
    public static String tipoSituacaoReceberPagar(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_ABERTO))) {
            return "Aberto";
        } else if (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_CANCELADO)) {
            return "Cancelado";
        } else if (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_PREVIA_NOTA_FISCAL)) {
            return "Prévia (nota fiscal)";
        } else if (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_ALTERADO)) {
            return "Alterado";
        } else if (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_RENEGOCIADO)) {
            return "Renegociado";
        } else if (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_AGRUPADO)) {
            return "Agrupado";
        } else if (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_ESTORNADO)) {
            return "Estornado";
        } else if (tipo.equalsIgnoreCase(Tipos.RECEBERPAGAR_PARCELADO)) {
            return "Parcelado";
        } else if (tipo.equalsIgnoreCase(RECEBERPAGAR_QUITADO)) {
            return "Quitado";
        } else if (tipo.equalsIgnoreCase(RECEBERPAGAR_AVISO_COBRANCA)) {
            return "Aviso Cobrança";
        } else if (tipo.equalsIgnoreCase(RECEBERPAGAR_CARTORIO)) {
            return "Cartório";
        } else if (tipo.equalsIgnoreCase(RECEBERPAGAR_PROTESTO)) {
            return "Protesto";
        } else if (tipo.equalsIgnoreCase(RECEBERPAGAR_PREVIA_FATURA)) {
            return "Prévia (fatura)";
        }
        return "Excluído";
    }

    /**
     * Null or A gives Aberta and Q gives Quitada; every other code gives Estornada.
     */
    public static String tipoSituacaoBaixa(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.BAIXA_ABERTO))) {
            return "Aberta";
        } else if (tipo.equalsIgnoreCase(Tipos.BAIXA_QUITADO)) {
            return "Quitada";
        } else {
            return "Estornada";
        }
    }

    /**
     * Null or S gives Saída; every other code gives Entrada.
     */
    public static String tipoNotaFiscal(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.NOTAFISCAL_SAIDA))) {
            return "Saída";
        }
        return "Entrada";
    }

    /**
     * Para interpretar o status não só pelo nome, mas pelo tipo do documento.
     */
    public static String tipoSituacaoNotaFiscal(String tipo, boolean isEletronica) {
        // The same letter names different states in the two code groups, so the flag picks the
        // table. For electronic documents, A is tested through TIPO_SITUACAO_NF_ABERTA, which
        // holds the same letter as TIPO_SITUACAO_NFSE_AUTORIZACAO_ENVIO, so A (and null) reads
        // Autorizada. Example: C gives Cancelada in both tables, but E gives Geração incorreta
        // when the document is electronic and Estornada when it is not.
        if (isEletronica) {
            if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_SITUACAO_NF_ABERTA))) {
                return "Autorizada";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_SITUACAO_NFSE_REJEICAO_ENVIO)) {
                return "Rejeitada";
            } else if (tipo.equalsIgnoreCase(TIPO_SITUACAO_NFSE_ERRO_GERACAO)) {
                return "Geração incorreta";
            } else if (tipo.equalsIgnoreCase(TIPO_SITUACAO_NFSE_CANCELAMENTO)) {
                return "Cancelada";
            } else if (tipo.equalsIgnoreCase(TIPO_SITUACAO_NFSE_ERRO_CANCELAMENTO)) {
                return "Cancelamento não realizado";
            } else if (tipo.equalsIgnoreCase(TIPO_SITUACAO_NFSE_CONTINGENCIA)) {
                return "Contingência";
            } else if (tipo.equalsIgnoreCase(TIPO_SITUACAO_NFSE_DENEGACAO)) {
                return "Denegada";
            } else if (tipo.equalsIgnoreCase(TIPO_SITUACAO_NFSE_ENVIADA)) {
                return "Enviada";
            } else if (tipo.equalsIgnoreCase(TIPO_SITUACAO_NFSE_CANCELAMENTO_ENVIO)) {
                return "Cancelamento Solicitado";
            }
            // An unknown electronic code gets this explicit text rather than any state's label.
            return "Status inexistente";
        } else {
            if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_SITUACAO_NF_ABERTA))) {
                return "Aberta";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_SITUACAO_NF_CANCELADA)) {
                return "Cancelada";
            } else if (tipo.equalsIgnoreCase(Tipos.TIPO_SITUACAO_NF_ESTORNADA)) {
                return "Estornada";
            } else {
                return "Impressa";
            }
        }
    }

    /**
     * Null or C gives Coletador; every other code gives Contato.
     */
    public static String tipoPacienteEntidade(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.PACIENTE_ENTIDADE_COLETADOR))) {
            return "Coletador";
        } else {
            return "Contato";
        }
    }

    /**
     * Null or P gives a label that depends on the shared Variaveis.tipoFilialPadrao, read at call
     * time: C gives Paciente, A gives Cliente and anything else gives Proprietário. That field
     * must be non-null when this branch runs, because equals is called on it. C gives Convênio,
     * and other codes give Contato.
     */
    public static String tipoContatoEndereco(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.ENDERECO_CONTATO_PACIENTE))) {
            return Variaveis.tipoFilialPadrao.equals(TIPO_FILIAL_CLINICAS) ? "Paciente" : (Variaveis.tipoFilialPadrao.equals(TIPO_FILIAL_ALIMENTOS) ? "Cliente" : "Proprietário");
        } else if (tipo.equalsIgnoreCase(Tipos.ENDERECO_CONTATO_CONVENIO)) {
            return "Convênio";
        } else {
            return "Contato";
        }
    }

    /**
     * Null or F gives Física; every other code gives Jurídica, so even an unknown letter is shown
     * as a legal entity.
     */
    public static String tipoPessoa(String tipo) {
        if ((tipo == null) || (tipo.equalsIgnoreCase(Tipos.TIPO_PESSOA_FISICA))) {
            return "Física";
        } else {
            return "Jurídica";
        }
    }

    /**
     * Compares ints: 1 gives Acima and 2 gives Abaixo; every other value, 3 included, gives Corta.
     */
    public static String tipoArredondamentoPreco(int tipo) {
        if (tipo == TIPO_ARREDONDA_ACIMA) {
            return "Acima";
        } else if (tipo == TIPO_ARREDONDA_ABAIXO) {
            return "Abaixo";
        } else {
            return "Corta";
        }
    }

    public static String tipoFumanteDiabetico(String tipo) {
        if ((tipo == null) || (tipo.equals(Tipos.FUMANTE_DIABETICO_NAO_INFORMADO))) {
            return "Não informado";
        } else if (tipo.equals(Tipos.FUMANTE_DIABETICO_SIM)) {
            return "Sim";
        }
        return "Não";
    }

    /**
     * Case-sensitive: null or N gives Não gerar, and C and F have their own labels. Any other
     * code, B included, gives Baixa.
     */
    public static String tipoGerarParcelasComissao(String tipo) {
        if ((tipo == null) || (tipo.equals(TIPO_PARCELA_COMISSAO_NAO_GERAR))) {
            return "Não gerar";
        } else if (tipo.equals(Tipos.TIPO_PARCELA_COMISSAO_CONFERENCIA_FATURA)) {
            return "Conf. da fatura";
        } else if (tipo.equals(TIPO_PARCELA_COMISSAO_NOTA_FISCAL)) {
            return "Nota fiscal";
        }
        return "Baixa";
    }

    /**
     * Case-sensitive lookup over eleven codes, with null counted as E. An unknown code gets
     * Vencimento da fatura, the same text as V, so the two can't be told apart from the label.
     */
    public static String tipoParcelamentoComissao(String tipo) {
        if ((tipo == null) || (tipo.equals(Tipos.TIPO_PARCELAMENTO_EMISSAO_FATURA))) {
            return "Emissão da fatura";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_VCTO_FATURA)) {
            return "Vencimento da fatura";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_EMISSAO_NF)) {
            return "Emissão da nota fiscal";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_FORMA_PAGTO_NF)) {
            return "Forma de pagto da nota fiscal";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_1_PARCELA_NF)) {
            return "Primeira parc. da nota fiscal";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_ULT_PARCELA_NF)) {
            return "Última parc. da nota fiscal";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_BAIXA_PARCELA)) {
            return "Baixa da parcela";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_FORMA_PAGTO_VCTO_FATURA)) {
            return "Após vencimento da fatura";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_FORMA_PAGTO_EMISSAO_NF)) {
            return "Após emissão da nota fiscal";
        } else if (tipo.equals(Tipos.TIPO_PARCELAMENTO_FORMA_PAGTO_VCTO_BAIXA)) {
            return "A após pagamento da parcela";
        } else if (tipo.equals(TIPO_PARCELAMENTO_DATA_FIXA)) {
            return "Data fixa (próximo mês)";
        }
        return "Vencimento da fatura";
    }

    /**
     * Case-sensitive: P, F and E have labels; null, N and any other code give Não autorizar.
     */
    public static String tipoAutorizacaoCompra(String tipo) {
        if (tipo != null) {
            if (tipo.equals(Tipos.TIPO_AUTORIZA_COMPRA_PEDIDO)) {
                return "Autorizar pedido";
            } else if (tipo.equals(Tipos.TIPO_AUTORIZA_COMPRA_FINANCEIRA)) {
                return "Autorizar financeiro";
            } else if (tipo.equals(TIPO_AUTORIZA_COMPRA_PEDIDO_FINANCEIRA)) {
                return "Aut. pedido + financeiro";
            }
        }
        return "Não autorizar";
    }

    /**
     * P and N have labels; null, C and any other code give Conferência de entrada.
     */
    public static String tipoMovimentarEstoque(String tipo) {
        if (tipo != null) {
            if (tipo.equals(MOVIMENTAR_ESTOQUE_PEDIDO)) {
                return "Pedido de Compra";
            } else if (tipo.equals(MOVIMENTAR_ESTOQUE_NOTA_FISCAL_ENTRADA)) {
                return "Nota fiscal de Entrada";
            }
        }
        return "Conferência de entrada";
    }

    /**
     * P gives Convênio principal; null and everything else give Convênio repasse.
     */
    public static String tipoCalculoConvenioRepasse(String tipo) {
        if (tipo != null && tipo.equals(Tipos.TIPO_CALCULO_REPASSE_PRINCIPAL)) {
            return "Convênio principal";
        }
        return "Convênio repasse";
    }

    /**
     * Only the transfer code T is tested; null and every other code share the second label.
     */
    public static String tipoOrigemTransferenciaEstoque(String tipo) {
        if (tipo != null && tipo.equals(Tipos.TIPO_ORIGEM_TRANSFERENCIA_ESTOQUE_TRANSFERENCIA)) {
            return "Transferência de estoque";
        }
        return "Material enviado";
    }

    public static String tipoExportacaoInterface(String tipo) {
        if (tipo != null && tipo.equals(Tipos.TIPO_EXPORTACAO_INTERFACE_NENHUMA)) {
            return "Não enviar";
        } else if (tipo != null && tipo.equals(Tipos.TIPO_EXPORTACAO_INTERFACE_TODOS)) {
            return "Todos os equipamentos";
        }
        return "Padrão";
    }

    /**
     * Null or E gives Entrada; every other non-null code gives Saída.
     */
    public static String tipoOperacaoRecebimentoMaterialSetor(String tipo) {
        if ((tipo != null) && !(tipo.equals(Tipos.TIPO_RECEBIMENTO_MATERIAL_SETOR_ENTRADA))) {
            return "Saída";
        }
        return "Entrada";
    }

    /**
     * Case-sensitive: null or A gives Aberto, followed by C, T and R. Everything else, F included,
     * gives Finalizado.
     */
    public static String tipoSituacaoAgendamento(String tipo) {
        if ((tipo == null) || (tipo.equals(TIPO_SITUACAO_AGENDAMENTO_ABERTO))) {
            return "Aberto";
        }
        if ((tipo != null) && (tipo.equals(TIPO_SITUACAO_AGENDAMENTO_CANCELADO))) {
            return "Cancelado";
        }
        if ((tipo != null) && (tipo.equals(TIPO_SITUACAO_AGENDAMENTO_COLETANDO))) {
            return "Coletando";
        }
        if ((tipo != null) && (tipo.equals(TIPO_SITUACAO_AGENDAMENTO_REMARCADO))) {
            return "Remarcado";
        }
        return "Finalizado";
    }

    /**
     * Case-sensitive: null or N gives Não calcular, C gives CMC and P gives PEPS. Everything else,
     * U included, gives UEPS.
     */
    public static String tipoParametroCalculoEstoque(String tipo) {
        if ((tipo == null) || (tipo.equals(TIPO_PARAMETRO_CALCULO_ESTOQUE_NADA))) {
            return "Não calcular";
        }
        if ((tipo != null) && (tipo.equals(TIPO_PARAMETRO_CALCULO_ESTOQUE_CMC))) {
            return "CMC (Custo Médio Contábil)";
        }
        if ((tipo != null) && (tipo.equals(TIPO_PARAMETRO_CALCULO_ESTOQUE_PEPS))) {
            return "PEPS (Primeiro a entrar, primeiro a sair)";
        }
        return "UEPS (Último a entrar, primeiro a sair)";
    }

    /**
     * Only R gives Conferência de resultado; null, M and every other code give Coleta de material.
     */
    public static String tipoEventoGeradorIntegracaoHospital(String tipo) {
        if ((tipo == null) || (tipo.equals(Tipos.TIPO_EVENTO_GERADOR_INTEGRACAO_HOSPITAL_COLETA_MATERIAL))) {
            return "Coleta de material";
        }
        if ((tipo != null) && (tipo.equals(Tipos.TIPO_EVENTO_GERADOR_INTEGRACAO_HOSPITAL_CONFERENCIA_RESULTADO))) {
            return "Conferência de resultado";
        }
        return "Coleta de material";
    }

    /**
     * Empty input gives an empty string, as unknown codes do; A, L, N and C have labels, ignoring
     * case. C is also the value of TIPO_CONFORMIDADE_CONCLUSAO, a constant of another group, so
     * that letter always reads Concluída here.
     */
    public static String tipoSituacaoNaoConformidade(String tipo) {
        if (Funcoes.textoVazio(tipo)) {
            return "";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CONFORMIDADE_ABERTA)) {
            return "Aberta";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CONFORMIDADE_ANALISE)) {
            return "Em Análise";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CONFORMIDADE_ANALISE_ACAO)) {
            return "Análise (ação)";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_CONFORMIDADE_CONCLUIDA)) {
            return "Concluída";
        }
        return "";
    }

    /**
     * Returns a new array on every call, so callers may change it without affecting others. The
     * four texts are repeated literals rather than calls to tipoSituacaoNaoConformidade, and they
     * follow that method's branch order. This method, tipoSituacaoNaoConformidade and
     * getCodigoTipoSituacaoNaoConformidade must be kept identical by hand.
     */
    public static String[] getTiposSitucaoNaoConformidade() {
        return new String[]{
                "Aberta",
                "Em Análise",
                "Análise (ação)",
                "Concluída"};
    }

    /**
     * Reverse of tipoSituacaoNaoConformidade, ignoring case: "em análise" gives "L". Empty and
     * unmatched labels give an empty string.
     */
    public static String getCodigoTipoSituacaoNaoConformidade(String tipo) {
        if (Funcoes.textoVazio(tipo)) {
            return "";
        } else if (tipo.equalsIgnoreCase("Aberta")) {
            return Tipos.TIPO_CONFORMIDADE_ABERTA;
        } else if (tipo.equalsIgnoreCase("Em Análise")) {
            return Tipos.TIPO_CONFORMIDADE_ANALISE;
        } else if (tipo.equalsIgnoreCase("Análise (ação)")) {
            return Tipos.TIPO_CONFORMIDADE_ANALISE_ACAO;
        } else if (tipo.equalsIgnoreCase("Concluída")) {
            return Tipos.TIPO_CONFORMIDADE_CONCLUIDA;
        }
        return "";
    }

    /**
     * Empty input gives an empty string. A gives Aberto and G gives Agendado; every other code, C
     * and P included, gives Cancelado.
     */
    public static String tipoSituacaoPreAgendamento(String tipo) {
        if (Funcoes.textoVazio(tipo)) {
            return "";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_SITUACAO_PRE_AGENDAMENTO_ABERTO)) {
            return "Aberto";
        } else if (tipo.equalsIgnoreCase(Tipos.TIPO_SITUACAO_PRE_AGENDAMENTO_AGENDADO)) {
            return "Agendado";
        }
        return "Cancelado";
    }

    /**
     * Reverse lookup through tipoSituacaoPreAgendamento's labels: "agendado" gives "G". Any
     * non-empty unmatched text gives C, so Cancelado and unrecognized text map alike.
     */
    public static String tipoSituacaoPreAgendamentoPorDescricao(String descricao) {
        if (Funcoes.textoVazio(descricao)) {
            return "";
        } else if (descricao.equalsIgnoreCase(Tipos.tipoSituacaoPreAgendamento(Tipos.TIPO_SITUACAO_PRE_AGENDAMENTO_ABERTO))) {
            return Tipos.TIPO_SITUACAO_PRE_AGENDAMENTO_ABERTO;
        } else if (descricao.equalsIgnoreCase(Tipos.tipoSituacaoPreAgendamento(Tipos.TIPO_SITUACAO_PRE_AGENDAMENTO_AGENDADO))) {
            return Tipos.TIPO_SITUACAO_PRE_AGENDAMENTO_AGENDADO;
        }
        return Tipos.TIPO_SITUACAO_PRE_AGENDAMENTO_CANCELADO;
    }

    /**
     * Exact, case-sensitive test for A; null throws NullPointerException.
     */
    public static boolean isFilialAlimentos(String tipoFilial) {
        return tipoFilial.equals(Tipos.TIPO_FILIAL_ALIMENTOS);
    }

    /**
     * Exact, case-sensitive test for V; null throws NullPointerException.
     */
    public static boolean isFilialVeterinaria(String tipoFilial) {
        return tipoFilial.equals(TIPO_FILIAL_VETERINARIA);
    }

    /**
     * Uses the same five letters and labels as getDescSituacaoSMS, but it is keyed on the
     * TIPO_PUSH_SITUACAO_* constants, so either group can change without affecting the other.
     */
    public static String getDescricaoSituacaoPush(String codigo) {
        if (codigo == null) {
            return "";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_PUSH_SITUACAO_ENVIAR)) {
            return "Enviar";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_PUSH_SITUACAO_ENVIANDO)) {
            return "Enviando";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_PUSH_SITUACAO_ENVIADO)) {
            return "Enviado";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_PUSH_SITUACAO_CONFIRMADA)) {
            return "Confirmado";
        }
        if (codigo.equalsIgnoreCase(Tipos.TIPO_PUSH_SITUACAO_ERRO)) {
            return "Falha";
        }
        return "";
    }

    /**
     * Branch types, read by tipoFilial, isFilialAlimentos and isFilialVeterinaria;
     * tipoContatoEndereco compares Variaveis.tipoFilialPadrao against them.
     */
    public static final String TIPO_FILIAL_CLINICAS = "C";
    public static final String TIPO_FILIAL_VETERINARIA = "V";
    public static final String TIPO_FILIAL_ALIMENTOS = "A";
    /**
     * Exam status codes. Within this group each letter is distinct, but the letters recur in other
     * groups (A is also a branch type), so a code only means something with this group's methods.
     * tipoSituacaoExame, getCodigoSituacaoExame and getCorSituacaoExame all key on these
     * constants.
     */
    public static final String SITUACAO_A_COLETAR = "T";
    public static final String SITUACAO_FALTA_MATERIAL = "F";
    public static final String SITUACAO_RECOLETA = "R";
    public static final String SITUACAO_APENAS_FATURAMENTO = "A";
    public static final String SITUACAO_SALVO_PARCIAL = "P";
    public static final String SITUACAO_LANCADO = "L";
    public static final String SITUACAO_URGENTE = "U";
    public static final String SITUACAO_CONFERIDO = "C";
    public static final String SITUACAO_REPETICAO = "O";
    public static final String SITUACAO_IMPRESSO = "I";
    public static final String SITUACAO_ENTREGUE = "E";
    public static final String SITUACAO_TRANSPORTE = "N";
    public static final String SITUACAO_SEMRESULTADO = "";
    /**
     * Cardholder role; tipoTitularDependente tests only the titular code.
     */
    public static final String CONVENIO_TITULAR = "T";
    public static final String CONVENIO_DEPENDENTE = "D";
    /**
     * Person type codes, read by tipoPessoa and getTipoEmpresa.
     */
    public static final String TIPO_PESSOA_FISICA = "F";
    public static final String TIPO_PESSOA_JURIDICA = "J";
    /**
     * Supplier type codes, used by getTipoFornecedor and tipoFornecedor.
     */
    public static final String TIPO_FORNECEDOR_SERVICOS = "S";
    public static final String TIPO_FORNECEDOR_PRODUTOS = "P";
    public static final String TIPO_FORNECEDOR_PRODUTOS_SERVICOS = "A";
    public static final String TIPO_FORNECEDOR_EXAME = "E";
    /**
     * Material-use codes. tipoMaterialUtilizadoUtilizar tests all of them except R, which it
     * reaches by default.
     */
    public static final String MATERIAL_UTILIZADO_COLETA = "C";
    public static final String MATERIAL_UTILIZADO_TRIAGEM = "T";
    public static final String MATERIAL_UTILIZADO_RESULTADO = "R";
    public static final String MATERIAL_UTILIZADO_REQUISICAO = "Q";
    public static final String MATERIAL_UTILIZADO_IMPRESSAO = "I";
    public static final String MATERIAL_UTILIZADO_ENTREGA = "E";
    public static final String MATERIAL_UTILIZADO_REAGENTE = "G";
    public static final String RECIPIENTE_COLETA = "C";
    public static final String RECIPIENTE_TRIAGEM = "T";
    /**
     * Age units, read by tipoIdade; D is the fallback there.
     */
    public static final String IDADE_ANO = "A";
    public static final String IDADE_MES = "M";
    public static final String IDADE_DIA = "D";
    /**
     * Ethnicity codes, read by tipoCor, tipoCodigoCor and tipoCorParaEvtevex. The COR_* Color
     * arrays further down share this prefix but belong to exam status display, not to this group.
     */
    public static final String COR_BRANCO = "B";
    public static final String COR_PARDO = "P";
    public static final String COR_AMARELO = "A";
    public static final String COR_NEGRO = "N";
    public static final String COR_INDIGENA = "M";
    public static final String COR_OUTRO = "O";
    public static final String COR_NAO_INFORMADO = "I";
    /**
     * Three-way answer codes for tipoFumanteDiabetico, compared case-sensitively.
     */
    public static final String FUMANTE_DIABETICO_SIM = "S";
    public static final String FUMANTE_DIABETICO_NAO = "N";
    public static final String FUMANTE_DIABETICO_NAO_INFORMADO = "I";
    /**
     * Marital status codes for tipoEstadoCivil; null is treated as the single code.
     */
    public static final String CIVIL_SOLTEIRO = "S";
    public static final String CIVIL_UNIAO_ESTAVEL = "U";
    public static final String CIVIL_CASADO = "C";
    public static final String CIVIL_VIUVO = "V";
    public static final String CIVIL_DIVORCIADO = "D";
    public static final String CIVIL_OUTRO = "O";
    public static final String CIVIL_NAO_INFORMADO = "I";
    /**
     * Eighteen payment codes with distinct letters, read by tipoPagamento and getTipoPagamento; Z
     * is also what getTipoPagamento returns for unmatched labels.
     */
    public static final String TIPO_PGTO_DINHEIRO = "D";
    public static final String TIPO_PGTO_CHEQUE = "H";
    public static final String TIPO_PGTO_CARTAO = "C";
    public static final String TIPO_PGTO_PREDATADO = "P";
    public static final String TIPO_PGTO_CAUCAO = "A";
    public static final String TIPO_PGTO_CHEQUE_TERCEIRO = "T";
    public static final String TIPO_PGTO_BOLETO = "B";
    public static final String TIPO_PGTO_DEPOSITO_BANCARIO = "E";
    public static final String TIPO_PGTO_AUTORIZACAO_DEBITO = "Z";
    public static final String TIPO_PGTO_PROMISSORIA = "S";
    public static final String TIPO_PGTO_REPASSE = "R";
    public static final String TIPO_PGTO_CARTAO_DEBITO = "I";
    public static final String TIPO_PGTO_CARTAO_CREDITO = "O";
    public static final String TIPO_PGTO_DEBITO_AUTOMATICO = "U";
    public static final String TIPO_PGTO_ONLINE = "N";
    public static final String TIPO_PGTO_DESCONTO_FOLHA = "F";
    public static final String TIPO_PGTO_TRANSFERENCIA_BANCARIA = "W";
    public static final String TIPO_PGTO_PIX = "Y";
    /**
     * Account kinds; X is the only value tested by tipoContaCorrente and getTipoContaCorrente.
     */
    public static final String TIPO_CONTA_CORRENTE = "C";
    public static final String TIPO_CONTA_CAIXA = "X";
    /**
     * Cash entry direction; only D is tested, so any other code reads as a credit.
     */
    public static final String TIPO_LANCTOCX_DEBITO = "D";
    public static final String TIPO_LANCTOCX_CREDITO = "C";
    /**
     * Stock entry direction; only E is tested, so any other code reads as an exit.
     */
    public static final String TIPO_LANCTO_ESTOQUE_ENTRADA = "E";
    public static final String TIPO_LANCTO_ESTOQUE_SAIDA = "S";
    /**
     * Document codes used by tipoDocumento and getTipoDocumento; B is the default in both
     * directions.
     */
    public static final String TIPO_DOCUMENTO_DUPLICATA = "D";
    public static final String TIPO_DOCUMENTO_BOLETO = "B";
    public static final String TIPO_DOCUMENTO_CARTEIRA = "C";
    public static final String TIPO_DOCUMENTO_DARF = "A";
    /**
     * Receivable versus payable; R is also the default for null.
     */
    public static final String TIPO_RECEBERPAGAR_RECEBER = "R";
    public static final String TIPO_RECEBERPAGAR_PAGAR = "P";
    /**
     * Interest period codes; V is reached by default in tipoJuros.
     */
    public static final String TIPO_JUROS_DIA = "D";
    public static final String TIPO_JUROS_MES = "M";
    public static final String TIPO_JUROS_ANO = "A";
    public static final String TIPO_JUROS_AVULSO = "V";
    /**
     * Entity codes. Most letters match the TIPO_CADASTRO_* group for the same kind of record, but
     * the two groups are checked by different methods.
     */
    public static final String TIPO_ENTIDADE_FUNCIONARIO = "U";
    public static final String TIPO_ENTIDADE_FORNECEDOR = "F";
    public static final String TIPO_ENTIDADE_COLETADOR = "C";
    public static final String TIPO_ENTIDADE_REPRESENTANTE = "R";
    public static final String TIPO_ENTIDADE_FISCAL = "I";
    public static final String TIPO_ENTIDADE_RESPONSAVEL = "P";
    public static final String TIPO_ENTIDADE_EMPRESA = "E";
    /**
     * Registry codes, read by getTipoCadastro and tipoCadastro.
     */
    public static final String TIPO_CADASTRO_FUNCIONARIO = "U";
    public static final String TIPO_CADASTRO_FORNECEDOR = "F";
    public static final String TIPO_CADASTRO_COLETADOR = "C";
    public static final String TIPO_CADASTRO_REPRESENTANTE = "R";
    public static final String TIPO_CADASTRO_PACIENTE = "P";
    public static final String TIPO_CADASTRO_CONVENIO = "O";
    public static final String TIPO_CADASTRO_FISCAL = "I";
    /**
     * Holds the same value as TIPO_CADASTRO_PACIENTE, so a code comparison can't tell the two
     * apart.
     */
    public static final String TIPO_CADASTRO_RESPONSAVEL = "P";
    public static final String TIPO_CADASTRO_EMPRESA = "E";
    /**
     * Print layout codes; tipoLayoutImpressao treats null as C and anything unmatched as D.
     */
    public static final String TIPO_LAYOUT_CANVAS = "C";
    public static final String TIPO_LAYOUT_DIRETO = "D";
    public static final String TIPO_LAYOUT_TERMICA = "T";
    /**
     * Billing calculation and CH calculation codes, each read by a two-way method whose default is
     * the second constant.
     */
    public static final String TIPO_CALCULO_FATURA_TABELA = "T";
    public static final String TIPO_CALCULO_FATURA_REQUISICAO = "R";
    public static final String TIPO_CALCULO_CH_MULTIPLICA = "M";
    public static final String TIPO_CALCULO_CH_DIVIDE = "D";
    /**
     * Chart-of-accounts kinds; C is reached by default in tipoPlanoContas.
     */
    public static final String TIPO_PLANO_CONTA_RECEITA = "R";
    public static final String TIPO_PLANO_CONTA_DESPESA = "D";
    public static final String TIPO_PLANO_CONTA_CUSTO = "C";
    /**
     * Cost-center sign; only A is tested by tipoCentroCusto.
     */
    public static final String TIPO_CENTRO_CUSTO_ADICAO = "A";
    public static final String TIPO_CENTRO_CUSTO_SUBTRACAO = "S";
    public static final String TIPO_AGRUPA_CONVENIO_FATURA = "F";
    public static final String TIPO_AGRUPA_CONVENIO_REQUISICAO = "R";
    /**
     * Sex codes and labels. tipoSexoPorDescricao compares only against SEXO_MASCULINO_DESCRICAO,
     * and every other text yields SEXO_FEMININO.
     */
    public static final String SEXO_MASCULINO = "M";
    public static final String SEXO_MASCULINO_DESCRICAO = "Masculino";
    public static final String SEXO_FEMININO = "F";
    public static final String SEXO_FEMININO_DESCRICAO = "Feminino";
    public static final String SEXO_INDETERMINADO = "I";
    public static final String SEXO_AMBOS = "A";
    public static final String SEXO_AMBOS_DESCRICAO = "Ambos";
    /**
     * Não mostrar pendência na tela.
     */
    public static final int PENDENCIA_PACIENTE_NAO_MOSTRAR = 0;

    /**
     * Mostrar pendência da observação cadastrada.
     */
    public static final int PENDENCIA_PACIENTE_OBSERVACOES = 1;

    /**
     * Mostrar pendência de devedoras.
     */
    public static final int PENDENCIA_PACIENTE_DEVEDORAS = 2;

    /**
     * Mostrar pendência de devedoras e observações.
     */
    public static final int PENDENCIA_PACIENTE_AMBAS = 3;
    /**
     * Each array holds two Color objects, and getCorSituacaoExame returns one of these arrays
     * according to the exam status. The fields are final, but the arrays are not, so an element
     * written by any caller changes every later lookup.
     */
    public static final Color COR_A_COLETAR[] = new Color[]{new Color(120, 255, 255), Color.black};
    public static final Color COR_TRANSPORTE[] = new Color[]{new Color(171, 115, 239), Color.black};
    public static final Color COR_RECOLETA[] = new Color[]{new Color(255, 162, 102), Color.black};
    public static final Color COR_FALTA_MATERIAL[] = new Color[]{new Color(255, 102, 102), Color.black};
    public static final Color COR_APENAS_FATURAMENTO[] = new Color[]{new Color(41, 155, 212), Color.white};
    public static final Color COR_SALVO_PARCIAL[] = new Color[]{new Color(255, 204, 153), Color.black};
    public static final Color COR_LANCADO[] = new Color[]{new Color(204, 204, 150), Color.black};
    public static final Color COR_URGENTE[] = new Color[]{new Color(255, 0, 0), Color.black};
    public static final Color COR_DEFAULT_TEXTO[] = new Color[]{new Color(0, 0, 0), Color.black};
    public static final Color COR_CONFERIDO[] = new Color[]{new Color(0, 180, 110), Color.black};
    public static final Color COR_IMPRESSO[] = new Color[]{new Color(51, 204, 255), Color.black};
    public static final Color COR_REPETICAO[] = new Color[]{new Color(159, 95, 159), Color.black};
    public static final Color COR_ENTREGUE[] = new Color[]{Color.green, Color.black};
    public static final Color COR_SEM_RESULTADO[] = new Color[]{Color.white, Color.black};
    /**
     * A single Color rather than a pair.
     */
    public static final Color COR_MATERIAL_EXTERNO = Color.yellow;
    /**
     * Computed during class initialization by ScreenUtil.escurecerCor from COR_MATERIAL_EXTERNO
     * with the argument 50. It must stay declared after that field, because a static initializer
     * can't read a later field by simple name. An exception thrown by that call would stop the
     * class from initializing.
     */
    public static final Color COR_MATERIAL_EXTERNO_SELECIONADO = ScreenUtil.escurecerCor(COR_MATERIAL_EXTERNO, 50);

    /**
     * A pesquisa está ordenada pelo código da requisição.
     */
    public static final String TIPO_ORDEM_FATURA_REQUISICAO = "R";

    /**
     * A pesquisa está ordenada pela data da requisição.
     */
    public static final String TIPO_ORDEM_FATURA_DATA_REQUISICAO = "D";

    /**
     * A pesquisa está ordenada pela data da fatura.
     */
    public static final String TIPO_ORDEM_FATURA_DATA_FATURA = "F";

    /**
     * A pesquisa está ordenada pelo nome do paciente.
     */
    public static final String TIPO_ORDEM_FATURA_NOME_PACIENTE = "N";

    /**
     * A pesquisa está ordenada pela guia da requisição.
     */
    public static final String TIPO_ORDEM_FATURA_GUIA_REQUISICAO = "G";

    /**
     * A pesquisa está ordenada pela Matrícula.
     */
    public static final String TIPO_ORDEM_FATURA_MATRICULA = "M";

    /**
     * A pesquisa está ordenada pelo Nome do Médico.
     */
    public static final String TIPO_ORDEM_FATURA_NOME_MEDICO = "E";

    /**
     * A pesquisa está ordenada pelo CRM do Médico.
     */
    public static final String TIPO_ORDEM_FATURA_CRM_MEDICO = "C";

    /**
     * A pesquisa está ordenada por data da requisição e guia do exame.
     */
    public static final String TIPO_ORDEM_FATURA_DATA_REQUISICAO_GUIA_EXAME = "X";

    /**
     * A pesquisa está ordenada por destino da requisição com o código da requisição.
     */
    public static final String TIPO_ORDEM_FATURA_DESTINO_REQUISICAO = "T";

    /**
     * A pesquisa está ordenada por data da requisição e nome do paciente.
     */
    public static final String TIPO_ORDEM_FATURA_DATA_REQUISICAO_NOME_PACIENTE = "P";

    /**
     * A pesquisa está ordenada por tipo de setor da requisição e por código da requisição.
     */
    public static final String TIPO_SETOR_FATURA_CODIGO_REQUISICAO = "S";
    
    /** A pesquisa está ordenada por convênio, ala e código da requisição. */
	public static final String TIPO_ORDEM_FATURA_CONVENIO_ALA_CODIGO_REQUISICAO = "A";

    /**
     * A pesquisa está ordenada por empresa do paciente da requisição e por código da requisição.
     */
    public static final String TIPO_ORDEM_FATURA_EMPRESA_CODIGO_REQUISICAO = "W";

    /**
     * A pesquisa está ordenada por empresa do paciente da requisição e nome do paciente.
     */
    public static final String TIPO_ORDEM_FATURA_EMPRESA_NOME_PACIENTE = "Z";

    /**
     * Médico solicitante.
     */
    public static final String TIPO_MEDICO_SOLICITANTE = "S";

    /**
     * Médico realizante.
     */
    public static final String TIPO_MEDICO_REALIZANTE = "R";

    /**
     * Physician destination codes for tipoMedicoDestino; D is reached by default.
     */
    public static final String TIPO_MEDICO_DESTINO_PADRAO = "D";

    public static final String TIPO_MEDICO_DESTINO_PROIBIDO = "P";

    public static final String TIPO_MEDICO_DESTINO_PERMITIDO = "T";

    /**
     * Pagamento diário.
     */
    public static final String TIPO_PGTO_CONVENIO_DIARIO = "D";

    /**
     * Pagamento semanal.
     */
    public static final String TIPO_PGTO_CONVENIO_SEMANAL = "S";

    /**
     * Pagamento quinzenal.
     */
    public static final String TIPO_PGTO_CONVENIO_QUINZENAL = "Q";

    /**
     * Pagamento mensal.
     */
    public static final String TIPO_PGTO_CONVENIO_MENSAL = "M";

    /**
     * Pagamento bimestral.
     */
    public static final String TIPO_PGTO_CONVENIO_BIMESTRAL = "B";

    /**
     * Pagamento trimestral.
     */
    public static final String TIPO_PGTO_CONVENIO_TRIMESTRAL = "T";

    /**
     * Integration mode codes shared by tipoIntegracao and tipoIntegracaoDescricao; M is the
     * default in both.
     */
    public static final String TIPO_INTEGRACAO_MATRIZ = "M";

    public static final String TIPO_INTEGRACAO_FILIAL = "F";

    /**
     * Não integra.
     */
    public static final String TIPO_INTEGRACAO_NAO_INTEGRA = "N";
    
    /**
     * The web-sending branch mode; its label in both methods is Filial enviando web.
     */
    public static final String TIPO_INTEGRACAO_FILIAL_SEM_WEB = "W";

    /**
     * Não modifica o layout.
     */
    public static final String CONVENIO_APOIO_LAYOT_NAO_MODIFICA = "N";

    /**
     * Modifica o layout e mantêm assinatura.
     */
    public static final String CONVENIO_APOIO_LAYOT_MANTEM_ASSINATURA = "M";

    /**
     * Modifica o layout, mas remove assinatura.
     */
    public static final String CONVENIO_APOIO_LAYOT_REMOVE_ASSINATURA = "R";

    /**
     * Controle de acesso por usuário.
     */
    public static final String TIPO_CONTROLE_ACESSO_USUARIO = "U";

    /**
     * Controle de acesso por tipo.
     */
    public static final String TIPO_CONTROLE_ACESSO_TIPO = "T";

    /**
     * Etiqueta da coleta.
     */
    public static final String ETIQUETA_SOROTECA_COLETA = "C";

    /**
     * Etiqueta de triagem.
     */
    public static final String ETIQUETA_SOROTECA_TRIAGEM = "T";

    /**
     * Usuário da soroteca.
     */
    public static final String USUARIO_SOROTECA = "U";

    /**
     * Usuário com descarte da soroteca.
     */
    public static final String USUARIO_SOROTECA_DESCARTE = "D";

    /**
     * Congelado.
     */
    public static final String TIPO_RECEBIMENTO_PRODUTO_CONGELADO = "C";

    /**
     * Cristais de gelo.
     */
    public static final String TIPO_RECEBIMENTO_PRODUTO_GELO = "G";

    /**
     * Resfriado.
     */
    public static final String TIPO_RECEBIMENTO_PRODUTO_RESFRIADO = "R";

    /**
     * Ambiente.
     */
    public static final String TIPO_RECEBIMENTO_PRODUTO_AMBIENTE = "A";

    /**
     * Decomposição.
     */
    public static final String TIPO_RECEBIMENTO_PRODUTO_DECOMPOSICAO = "D";

    /**
     * Direction codes for tipoOperacaoRecebimentoMaterialSetor, where null also counts as entrada.
     */
    public static final String TIPO_RECEBIMENTO_MATERIAL_SETOR_ENTRADA = "E";

    public static final String TIPO_RECEBIMENTO_MATERIAL_SETOR_SAIDA = "S";

    /**
     * Faturamento conferido e desmarcado.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_DESMARCADO_CONFERIDO = "D";
    /**
     * Faturamento enviado.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_SITUACAO_ENVIADO = "E";
    /**
     * Rejeitado.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_SITUACAO_REJEITADO = "R";
    /**
     * Não Configurado.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_SITUACAO_NAO_CONFIGURADO = "N";
    /**
     * Não enviado.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_SITUACAO_NAO_ENVIADO = "";
    /**
     * Corrigido.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_SITUACAO_CORRIGIDO = "C";
    /**
     * Marcado c/ exportado.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_SITUACAO_MARCADO_EXPORTADO = "M";
    /**
     * Exportado manual.
     */
    public static final String TIPO_INTEGRACAO_OPERADORA_SITUACAO_EXPORTADO_MANUAL = "T";
    /**
     * A ordenação é feita por adição na impressão do comprovante.
     */
    public static final String ORDEM_ADICAO_EXAME_COMPROVANTE = "A";
    /**
     * A ordenação é feita por código do exame na impressão do comprovante.
     */
    public static final String ORDEM_CODIGO_EXAME_COMPROVANTE = "C";
    /**
     * A ordenação é feita pela página e ordem do exame na impressão do comprovante.
     */
    public static final String ORDEM_PAGINA_EXAME_COMPROVANTE = "P";

    /**
     * Cash entry states for tipoSituacaoLancamento; O is reached by default.
     */
    public static final String LANCAMENTO_CANCELADO = "C";
    public static final String LANCAMENTO_ABERTO = "A";
    public static final String LANCAMENTO_CONCILIADO = "O";

    /**
     * Fourteen receivable or payable states with distinct letters; tipoSituacaoReceberPagar labels
     * all except X, which it reaches by default as Excluído.
     */
    public static final String RECEBERPAGAR_RENEGOCIADO = "N";
    public static final String RECEBERPAGAR_CANCELADO = "C";
    public static final String RECEBERPAGAR_ALTERADO = "R";
    public static final String RECEBERPAGAR_PARCELADO = "L";
    public static final String RECEBERPAGAR_AGRUPADO = "G";
    public static final String RECEBERPAGAR_QUITADO = "Q";
    public static final String RECEBERPAGAR_ABERTO = "A";
    public static final String RECEBERPAGAR_PREVIA_NOTA_FISCAL = "P";
    public static final String RECEBERPAGAR_ESTORNADO = "E";
    public static final String RECEBERPAGAR_EXCLUIDO = "X";
    public static final String RECEBERPAGAR_CARTORIO = "T";
    public static final String RECEBERPAGAR_PROTESTO = "S";
    public static final String RECEBERPAGAR_AVISO_COBRANCA = "V";
    public static final String RECEBERPAGAR_PREVIA_FATURA = "F";

    /**
     * Invoice direction codes; tipoNotaFiscal tests only S and shows every other code as entrada.
     */
    public static final String NOTAFISCAL_SAIDA_PESSOA_FISICA = "F";
    public static final String NOTAFISCAL_SAIDA = "S";
    public static final String NOTAFISCAL_ENTRADA = "E";

    /**
     * States of non-electronic invoices, used by tipoSituacaoNotaFiscal when its flag is false.
     */
    public static final String TIPO_SITUACAO_NF_ABERTA = "A";
    public static final String TIPO_SITUACAO_NF_CANCELADA = "C";
    public static final String TIPO_SITUACAO_NF_IMPRESSA = "I";
    public static final String TIPO_SITUACAO_NF_ESTORNADA = "E";

    /**
     * States of electronic service invoices. Several letters match the non-electronic states above
     * with a different meaning, which is why tipoSituacaoNotaFiscal takes a flag.
     */
    public static final String TIPO_SITUACAO_NFSE_ENVIADA = "X";
    public static final String TIPO_SITUACAO_NFSE_AUTORIZACAO_ENVIO = "A";
    public static final String TIPO_SITUACAO_NFSE_REJEICAO_ENVIO = "R";
    public static final String TIPO_SITUACAO_NFSE_DENEGACAO = "D";
    public static final String TIPO_SITUACAO_NFSE_ERRO_GERACAO = "E";
    public static final String TIPO_SITUACAO_NFSE_CANCELAMENTO_ENVIO = "S";
    public static final String TIPO_SITUACAO_NFSE_CANCELAMENTO = "C";
    public static final String TIPO_SITUACAO_NFSE_ERRO_CANCELAMENTO = "N";
    public static final String TIPO_SITUACAO_NFSE_CONTINGENCIA = "O";

    /**
     * Signature certification scope; getTipoCertificacaoAssinatura treats null as N and returns
     * null for unknown codes.
     */
    public static final String TIPO_CERTIFICACAO_ASSINATURA_NAO_CERTIFICAR = "N";
    public static final String TIPO_CERTIFICACAO_ASSINATURA_FILIAL = "F";
    public static final String TIPO_CERTIFICACAO_ASSINATURA_USUARIO_OU_FILIAL = "U";
    public static final String TIPO_CERTIFICACAO_ASSINATURA_SETOR_OU_FILIAL = "S";

    /**
     * Settlement states; tipoSituacaoBaixa labels A and Q, and every other code, P included, reads
     * as estornada.
     */
    public static final String BAIXA_ABERTO = "A";
    public static final String BAIXA_QUITADO = "Q";
    public static final String BAIXA_ESTORNADO = "E";
    public static final String BAIXA_PREVIA = "P";

    /**
     * Sort direction codes.
     */
    public static final String ORDENAR_ANTERIOR_CRESCENTE = "C";
    public static final String ORDENAR_ANTERIOR_DECRESCENTE = "D";

    /**
     * Patient entity kinds; tipoPacienteEntidade tests only C.
     */
    public static final String PACIENTE_ENTIDADE_CONTATO = "O";
    public static final String PACIENTE_ENTIDADE_COLETADOR = "C";

    /**
     * Address owner kinds; for P, tipoContatoEndereco's label depends on the default branch type.
     */
    public static final String ENDERECO_CONTATO_PACIENTE = "P";
    public static final String ENDERECO_CONTATO_CONVENIO = "C";
    public static final String ENDERECO_CONTATO_CONTATO = "O";

    /**
     * Thirteen origin codes for cash entries, all labeled by tipoOrigemLancamento.
     */
    public static final String LANCTO_TIPO_ORIGEM_USUARIO = "U";
    public static final String LANCTO_TIPO_ORIGEM_BAIXA = "B";
    public static final String LANCTO_TIPO_ORIGEM_CAIXA_REQUISICAO = "C";
    public static final String LANCTO_TIPO_ORIGEM_ESTORNO_REQUISICAO = "R";
    public static final String LANCTO_TIPO_ORIGEM_ESTORNO_BAIXA = "X";
    public static final String LANCTO_TIPO_ORIGEM_ESTORNO_LANCAMENTO = "L";
    public static final String LANCTO_TIPO_ORIGEM_CANCELAMENTO_LANCAMENTO = "T";
    public static final String LANCTO_TIPO_ORIGEM_TRANSFERENCIA_ENTRE_CONTAS = "E";
    public static final String LANCTO_TIPO_ORIGEM_TRANSFERENCIA_ENTRE_CONTAS_FILIAIS = "F";
    public static final String LANCTO_TIPO_ORIGEM_ESTORNO_TRANSFERENCIA_ENTRE_CONTAS = "S";
    public static final String LANCTO_TIPO_ORIGEM_TROCA_CONVENIO = "V";
    public static final String LANCTO_TIPO_ORIGEM_CONCILIACAO_OUTRA_CONTA = "O";
    public static final String LANCTO_TIPO_ORIGEM_TRANSFERENCIA_PAGAMENTOS = "P";
    /**
     * These two groups reuse R, C and F with different meanings, so each group's code must be
     * compared only with its own constants.
     */
    public static final String TIPO_RECEBERPAGAR_RECEBERPAGAR_COMUM = "R";
    public static final String TIPO_RECEBERPAGAR_RECEBERPAGAR_COMISSAO = "C";

    public static final String TIPO_FATURA_RECEBERPAGAR_COMISSAO = "C";
    public static final String TIPO_FATURA_RECEBERPAGAR_FATURA = "F";

    /**
     * Origins of receivable or payable records.
     */
    public static final String RECEBERPAGAR_TIPO_ORIGEM_NOTAFISCAL = "N";
    public static final String RECEBERPAGAR_TIPO_ORIGEM_MANUAL = "M";
    public static final String RECEBERPAGAR_TIPO_ORIGEM_COMISSAO = "C";
    public static final String RECEBERPAGAR_TIPO_ORIGEM_ALTERACAO = "A";
    public static final String RECEBERPAGAR_TIPO_ORIGEM_RENEGOCIACAO = "R";
    public static final String RECEBERPAGAR_TIPO_ORIGEM_FATURA = "F";
    /**
     * Add and subtract codes, used by tipoOperacao and getTipoOperacao.
     */
    public static final String TIPO_OPERACAO_ADICIONA = "A";
    public static final String TIPO_OPERACAO_SUBTRAI = "S";
    /**
     * Settlement direction; tipoBaixa tests only the credit code.
     */
    public static final String TIPO_BAIXA_DEBITO = "D";
    public static final String TIPO_BAIXA_CREDITO = "C";
    /**
     * Arredonda o centavo para cima.
     */
    public static final int TIPO_ARREDONDA_ACIMA = 1;

    /**
     * Arredonda o centavo para baixo.
     */
    public static final int TIPO_ARREDONDA_ABAIXO = 2;

    /**
     * Corta o centavo.
     */
    public static final int TIPO_ARREDONDA_CORTA = 3;
    /**
     * Solicitada.
     */
    public static final String TIPO_COTACAO_SOLICITADA = "S";
    /**
     * Aberta.
     */
    public static final String TIPO_COTACAO_ABERTA = "A";
    /**
     * Cancelada.
     */
    public static final String TIPO_COTACAO_CANCELADA = "C";
    /**
     * Finalizada.
     */
    public static final String TIPO_COTACAO_FINALIZADA = "F";

    /**
     * Supplier-material states, converted in both directions by situacaoMaterialFornecedor and
     * getSituacaoMaterialFornecedor.
     */
    public static final String TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_CONFIGURADO = "C";
    public static final String TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_ENCONTRADO = "N";
    public static final String TIPO_SITUACAO_MATERIAL_FORNECEDOR_NAO_VENDE = "F";
    public static final String TIPO_SITUACAO_MATERIAL_FORNECEDOR_SEM_ESTOQUE = "O";
    public static final String TIPO_SITUACAO_MATERIAL_FORNECEDOR_PRECO_OK = "P";

    /**
     * Desconto em moeda.
     */
    public static final String TIPO_DESCONTO_MOEDA = "M";
    /**
     * Desconto percentual.
     */
    public static final String TIPO_DESCONTO_PERCENTUAL = "P";

    /**
     * Supplier states within a quotation, for tipoSituacaoFornecedorCotacao.
     */
    public static final String TIPO_SITUACAO_FORNECEDOR_COTACAO_ABERTO = "A";
    public static final String TIPO_SITUACAO_FORNECEDOR_COTACAO_DESISTIU = "C";
    public static final String TIPO_SITUACAO_FORNECEDOR_COTACAO_VENCEDOR = "V";

    /**
     * When commission installments are generated; tipoGerarParcelasComissao reaches B by default.
     */
    public static final String TIPO_PARCELA_COMISSAO_NAO_GERAR = "N";
    public static final String TIPO_PARCELA_COMISSAO_CONFERENCIA_FATURA = "C";
    public static final String TIPO_PARCELA_COMISSAO_NOTA_FISCAL = "F";
    public static final String TIPO_PARCELA_COMISSAO_BAIXA = "B";

    /**
     * Commission installment dates, read case-sensitively by tipoParcelamentoComissao along with
     * the groups below.
     */
    public static final String TIPO_PARCELAMENTO_EMISSAO_FATURA = "E";
    public static final String TIPO_PARCELAMENTO_VCTO_FATURA = "V";

    public static final String TIPO_PARCELAMENTO_FORMA_PAGTO_VCTO_FATURA = "A";
    public static final String TIPO_PARCELAMENTO_EMISSAO_NF = "M";
    public static final String TIPO_PARCELAMENTO_FORMA_PAGTO_NF = "F";
    public static final String TIPO_PARCELAMENTO_1_PARCELA_NF = "P";
    public static final String TIPO_PARCELAMENTO_ULT_PARCELA_NF = "U";
    public static final String TIPO_PARCELAMENTO_BAIXA_PARCELA = "D";

    public static final String TIPO_PARCELAMENTO_FORMA_PAGTO_EMISSAO_NF = "S";
    public static final String TIPO_PARCELAMENTO_FORMA_PAGTO_VCTO_BAIXA = "G";
    /**
     * Próximo mês.
     */
    public static final String TIPO_PARCELAMENTO_DATA_FIXA = "X";

    /**
     * Purchase authorization modes; N is also the result for null or unknown codes in
     * tipoAutorizacaoCompra.
     */
    public static final String TIPO_AUTORIZA_COMPRA_NAO_AUTORIZAR = "N";
    public static final String TIPO_AUTORIZA_COMPRA_PEDIDO = "P";
    public static final String TIPO_AUTORIZA_COMPRA_FINANCEIRA = "F";
    public static final String TIPO_AUTORIZA_COMPRA_PEDIDO_FINANCEIRA = "E";

    /**
     * Stock entry states for tipoSituacaoLancamentoEstoque.
     */
    public static final String TIPO_SITUACAO_LANCAMENTO_ESTOQUE_ABERTO = "A";
    public static final String TIPO_SITUACAO_LANCAMENTO_ESTOQUE_CONCILIADO = "O";
    public static final String TIPO_SITUACAO_LANCAMENTO_ESTOQUE_CANCELADO = "C";

    /**
     * Fifteen stock entry origins with distinct letters, all labeled by
     * tipoOrigemLancamentoEstoque.
     */
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_CONFERENCIA_ENTRADA = "C";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MOVIMENTACAO_MANUAL = "M";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_AUTOMATICA_CELULA_ESTOQUE = "A";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_AUTOMATICA_RESULTADO = "R";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_IMPRESSAO_ETIQUETA = "E";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_RECEPCAO = "P";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_TRANSFERENCIA_ESTOQUE = "T";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_ESTORNO_CONFERENCIA = "S";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_BAIXA_PATRIMONIO = "B";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_CONFERENCIA_ESTOQUE = "O";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_SALDO_INICIAL = "I";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MONTAGEM_KIT = "K";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MOV_AUTOMATICA_PEDIDO_COMPRA = "D";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_MOV_AUTOMATICA_NOTA_FISCAL = "N";
    public static final String TIPO_ORIGEM_LANCAMENTO_ESTOQUE_ESTORNO_TRANSFERENCIA_ESTOQUE = "X";

    /**
     * Stock operation codes, converted in both directions by getTipoOperacaoEstoque and
     * tipoOperacaoEstoque.
     */
    public static final String TIPO_OPERACAO_ESTOQUE_INCLUSAO = "I";
    public static final String TIPO_OPERACAO_ESTOQUE_BAIXA = "B";
    public static final String TIPO_OPERACAO_ESTOQUE_ALTERACAO = "A";
    public static final String TIPO_OPERACAO_ESTOQUE_MATERIAL_INUTILIZADO = "N";

    /**
     * Stock request states; the P state below has no label in getSituacaoRequisicaoEstoque.
     */
    public static final String TIPO_SITUACAO_REQUISICAO_ESTOQUE_ABERTA = "A";
    public static final String TIPO_SITUACAO_REQUISICAO_ESTOQUE_CONCLUIDA = "O";
    public static final String TIPO_SITUACAO_REQUISICAO_ESTOQUE_CANCELADA = "C";
    public static final String TIPO_SITUACAO_REQUISICAO_ESTOQUE_CONCLUIDA_PENDENCIA = "P";

    /**
     * Request origins for getTipoOrigemRequisicao.
     */
    public static final String TIPO_ORIGEM_REQUISICAO_NORMAL = "R";
    public static final String TIPO_ORIGEM_REQUISICAO_KIT = "K";
    /**
     * Where stock movement is triggered; tipoMovimentarEstoque reaches C by default.
     */
    public static final String MOVIMENTAR_ESTOQUE_PEDIDO = "P";
    public static final String MOVIMENTAR_ESTOQUE_NOTA_FISCAL_ENTRADA = "N";
    public static final String MOVIMENTAR_ESTOQUE_CONFERENCIA_ENTRADA = "C";

    /**
     * Time units for getTipoTempoSoroteca and tipoTempoSoroteca, where A is the fallback.
     */
    public static final String TIPO_TEMPO_SOROTECA_DIA = "D";
    public static final String TIPO_TEMPO_SOROTECA_MES = "M";
    public static final String TIPO_TEMPO_SOROTECA_ANO = "A";

    /**
     * Transfer calculation basis; only P is tested by tipoCalculoConvenioRepasse.
     */
    public static final String TIPO_CALCULO_REPASSE_PRINCIPAL = "P";
    public static final String TIPO_CALCULO_REPASSE_SECUNDARIO = "R";

    /**
     * Stock transfer origins; tipoOrigemTransferenciaEstoque tests only T.
     */
    public static final String TIPO_ORIGEM_TRANSFERENCIA_ESTOQUE_TRANSFERENCIA = "T";
    public static final String TIPO_ORIGEM_TRANSFERENCIA_ESTOQUE_MATERIAL_ENVIADO = "M";
    public static final String TIPO_ORIGEM_TRANSFERENCIA_ESTOQUE_MATERIAL_RECEBIDO = "R";

    /**
     * Seven exam authorization codes, converted in both directions with hand-copied labels.
     */
    public static final String TIPO_AUTORIZACAO_CONVENIO_EXAME_AUTORIZAR = "A";
    public static final String TIPO_AUTORIZACAO_CONVENIO_EXAME_PRAZO = "Z";
    public static final String TIPO_AUTORIZACAO_CONVENIO_EXAME_PROIBIR = "P";
    public static final String TIPO_AUTORIZACAO_CONVENIO_EXAME_NAO_FATURAR = "N";
    public static final String TIPO_AUTORIZACAO_CONVENIO_EXAME_CONTRASSENHA = "C";
    public static final String TIPO_AUTORIZACAO_CONVENIO_EXAME_APENAS_FATURAMENTO = "F";
    public static final String TIPO_AUTORIZACAO_CONVENIO_EXAME_URGENTE = "U";

    /**
     * Policy codes; tipoPolitica labels all seven, and getTipoPolitica reverses six of them.
     */
    public static final String TIPO_POLITICA_NENHUMA = "N";
    public static final String TIPO_POLITICA_ADIANTAMENTO = "A";
    public static final String TIPO_POLITICA_COTA = "C";
    public static final String TIPO_POLITICA_COTA_EXAME = "E";
    public static final String TIPO_POLITICA_COTA_MAXIMA_EXAME = "M";
    public static final String TIPO_POLITICA_CREDITO = "T";
    public static final String TIPO_POLITICA_UNIDADE_SAUDE = "U";

    /**
     * Blocking modes; tipoBloqueio labels all three.
     */
    public static final String TIPO_BLOQUEIO_NENHUM = "N";
    public static final String TIPO_BLOQUEIO_AVISAR = "A";
    public static final String TIPO_BLOQUEIO_PROIBIR = "P";

    /**
     * Reset periods for tipoPeriodo and getTipoPeriodo.
     */
    public static final String TIPO_ZERAR_POLITICA_MES_ATUAL = "M";
    public static final String TIPO_ZERAR_POLITICA_DATA_ULTIMA_FATURA = "F";

    /**
     * Interface export modes; P is the default in tipoExportacaoInterface.
     */
    public static final String TIPO_EXPORTACAO_INTERFACE_NENHUMA = "N";
    public static final String TIPO_EXPORTACAO_INTERFACE_PADRAO = "P";
    public static final String TIPO_EXPORTACAO_INTERFACE_TODOS = "T";

    /**
     * Appointment states; tipoSituacaoAgendamento reaches F by default.
     */
    public static final String TIPO_SITUACAO_AGENDAMENTO_ABERTO = "A";
    public static final String TIPO_SITUACAO_AGENDAMENTO_CANCELADO = "C";
    public static final String TIPO_SITUACAO_AGENDAMENTO_FINALIZADO = "F";
    public static final String TIPO_SITUACAO_AGENDAMENTO_COLETANDO = "T";
    public static final String TIPO_SITUACAO_AGENDAMENTO_REMARCADO = "R";

    /**
     * Alteration types; getTipoAlteracao labels only the first two.
     */
    public static final String TIPO_ALTERACAO_ALTERACAO = "A";
    public static final String TIPO_ALTERACAO_ALTERACAO_COM_CONFERENCIA = "C";
    public static final String TIPO_ALTERACAO_RELAT_OFICIAL = "B";
    public static final String TIPO_ALTERACAO_RELAT_OFICIAL_COM_CONFERENCIA = "D";

    /**
     * Stock cost methods; U is the default in tipoParametroCalculoEstoque.
     */
    public static final String TIPO_PARAMETRO_CALCULO_ESTOQUE_NADA = "N";
    public static final String TIPO_PARAMETRO_CALCULO_ESTOQUE_CMC = "C";
    public static final String TIPO_PARAMETRO_CALCULO_ESTOQUE_PEPS = "P";
    public static final String TIPO_PARAMETRO_CALCULO_ESTOQUE_UEPS = "U";

    /**
     * Events that trigger hospital integration; M is also the result for null and unknown codes.
     */
    public static final String TIPO_EVENTO_GERADOR_INTEGRACAO_HOSPITAL_COLETA_MATERIAL = "M";
    public static final String TIPO_EVENTO_GERADOR_INTEGRACAO_HOSPITAL_CONFERENCIA_RESULTADO = "R";

    /**
     * Card types for getTipoCartao and tipoCartao.
     */
    public static final String TIPO_CARTAO_CREDITO = "C";
    public static final String TIPO_CARTAO_DEBITO = "D";

    /**
     * Log operations read by getTipoOperacaoLog; TIPO_LOG_OPERACAO_* below holds the same letters.
     */
    public static final String TIPO_OPERACAO_LOG_INSERT = "I";
    public static final String TIPO_OPERACAO_LOG_UPDATE = "U";
    public static final String TIPO_OPERACAO_LOG_DELETE = "D";
    /**
     * Outros.
     */
    public static final String TIPO_LOGRADOURO_OUTROS = "OU";

    /**
     * Aeroporto.
     */
    public static final String TIPO_LOGRADOURO_AEROPORTO = "AE";

    /**
     * Alameda.
     */
    public static final String TIPO_LOGRADOURO_ALAMEDA = "AL";

    /**
     * Area
     */
    public static final String TIPO_LOGRADOURO_AREA = "AR";

    /**
     * Avenida.
     */
    public static final String TIPO_LOGRADOURO_AVENIDA = "AV";

    /**
     * Campo.
     */
    public static final String TIPO_LOGRADOURO_CAMPO = "CA";

    /**
     * Chácara.
     */
    public static final String TIPO_LOGRADOURO_CHACARA = "CH";

    /**
     * Colônia.
     */
    public static final String TIPO_LOGRADOURO_COLONIA = "CO";

    /**
     * Condomínio.
     */
    public static final String TIPO_LOGRADOURO_CONDOMINIO = "CN";

    /**
     * Conjunto.
     */
    public static final String TIPO_LOGRADOURO_CONJUNTO = "CJ";

    /**
     * Distrito.
     */
    public static final String TIPO_LOGRADOURO_DISTRITO = "DI";

    /**
     * Esplanada.
     */
    public static final String TIPO_LOGRADOURO_ESPLANADA = "ES";

    /**
     * Estação.
     */
    public static final String TIPO_LOGRADOURO_ESTACAO = "ET";

    /**
     * Estrada.
     */
    public static final String TIPO_LOGRADOURO_ESTRADA = "ER";

    /**
     * Favela.
     */
    public static final String TIPO_LOGRADOURO_FAVELA = "FA";

    /**
     * Fazenda.
     */
    public static final String TIPO_LOGRADOURO_FAZENDA = "FZ";

    /**
     * Feira.
     */
    public static final String TIPO_LOGRADOURO_FEIRA = "FE";

    /**
     * Jardim.
     */
    public static final String TIPO_LOGRADOURO_JARDIM = "JA";

    /**
     * Lago.
     */
    public static final String TIPO_LOGRADOURO_LAGO = "LG";

    /**
     * Lagoa.
     */
    public static final String TIPO_LOGRADOURO_LAGOA = "LO";

    /**
     * Largo.
     */
    public static final String TIPO_LOGRADOURO_LARGO = "LR";

    /**
     * Loteamento.
     */
    public static final String TIPO_LOGRADOURO_LOTEAMENTO = "LT";

    /**
     * Morro.
     */
    public static final String TIPO_LOGRADOURO_MORRO = "MO";

    /**
     * Núcleo.
     */
    public static final String TIPO_LOGRADOURO_NUCLEO = "NU";

    /**
     * Parque.
     */
    public static final String TIPO_LOGRADOURO_PARQUE = "PA";

    /**
     * Passarela.
     */
    public static final String TIPO_LOGRADOURO_PASSARELA = "PS";

    /**
     * Pátio.
     */
    public static final String TIPO_LOGRADOURO_PATIO = "PT";

    /**
     * Praça.
     */
    public static final String TIPO_LOGRADOURO_PRACA = "PR";

    /**
     * Quadra.
     */
    public static final String TIPO_LOGRADOURO_QUADRA = "QU";

    /**
     * Recanto.
     */
    public static final String TIPO_LOGRADOURO_RECANTO = "RE";

    /**
     * Residencial.
     */
    public static final String TIPO_LOGRADOURO_RESIDENCIAL = "RS";

    /**
     * Rodovia.
     */
    public static final String TIPO_LOGRADOURO_RODOVIA = "RO";

    /**
     * Rua.
     */
    public static final String TIPO_LOGRADOURO_RUA = "RU";

    /**
     * Setor.
     */
    public static final String TIPO_LOGRADOURO_SETOR = "SE";

    /**
     * Sítio.
     */
    public static final String TIPO_LOGRADOURO_SITIO = "SI";

    /**
     * Travessa.
     */
    public static final String TIPO_LOGRADOURO_TRAVESSA = "TR";

    /**
     * Trecho
     */
    public static final String TIPO_LOGRADOURO_TRECHO = "TE";

    /**
     * Vale.
     */
    public static final String TIPO_LOGRADOURO_VALE = "VA";

    /**
     * Vereda.
     */
    public static final String TIPO_LOGRADOURO_VEREDA = "VE";

    /**
     * Via.
     */
    public static final String TIPO_LOGRADOURO_VIA = "VI";

    /**
     * Viaduto.
     */
    public static final String TIPO_LOGRADOURO_VIADUTO = "VD";

    /**
     * Viela.
     */
    public static final String TIPO_LOGRADOURO_VIELA = "VL";

    /**
     * Vila.
     */
    public static final String TIPO_LOGRADOURO_VILA = "VV";
    /**
     * Responsável pela análise da não conformidade.
     */
    public static final String TIPO_SETOR_NAO_CONFORMIDADE_RESPONSAVEL = "R";

    /**
     * Notificado.
     */
    public static final String TIPO_SETOR_NAO_CONFORMIDADE_NOTIFICADO = "N";

    /**
     * Envolvido.
     */
    public static final String TIPO_SETOR_NAO_CONFORMIDADE_ENVOLVIDO = "S";
    /**
     * Simples registro da não conformidade sem controle maior..
     */
    public static final String TIPO_CONFORMIDADE_SIMPLES = "S";
    /**
     * Registro da não conformidade da primeira tarefa até a conclusão.
     */
    public static final String TIPO_CONFORMIDADE_CONCLUSAO = "C";
    /**
     * Registro de preventiva...
     */
    public static final String TIPO_CONFORMIDADE_PREVENTIVA = "P";
    /**
     * Em análise de ação.
     */
    public static final String TIPO_CONFORMIDADE_ANALISE_ACAO = "N";
    /**
     * Em análise.
     */
    public static final String TIPO_CONFORMIDADE_ANALISE = "L";
    /**
     * Aberta.
     */
    public static final String TIPO_CONFORMIDADE_ABERTA = "A";
    /**
     * Concluída.
     */
    public static final String TIPO_CONFORMIDADE_CONCLUIDA = "C";
    /**
     * Relatório será por setor.
     */
    public static final String TIPO_RELATORIO_CONFORMIDADE_SETOR = "S";
    /**
     * Relatório será por requisição.
     */
    public static final String TIPO_RELATORIO_CONFORMIDADE_REQUISICAO = "R";
    /**
     * Relatório será por setor do usuário.
     */
    public static final String TIPO_RELATORIO_CONFORMIDADE_SETOR_USUARIO = "N";
    /**
     * Membership number rule codes for an agreement.
     */
    public static final String TIPO_MATRICULA_CONVENIO_PROIBIR = "P";
    public static final String TIPO_MATRICULA_CONVENIO_PERMITIR = "E";
    
    /**
     * Same values as TIPO_OPERACAO_LOG_*, so either group matches in getTipoOperacaoLog.
     */
    public static final String TIPO_LOG_OPERACAO_INSERT = "I";
    public static final String TIPO_LOG_OPERACAO_DELETE = "D";
    public static final String TIPO_LOG_OPERACAO_UPDATE = "U";
    /**
     *  A - antimicrobiano não foi encontrado
     */
    public static final String TIPO_DADOS_INTEGRACAO_HOSPITAL_MV_ANTIMICROBIANO = "A";
    
    /**
     * C - Colônia não encontrada
     */
    public static final String TIPO_DADOS_INTEGRACAO_HOSPITAL_MV_COLONIA = "C";
    
    /**
     * Data kind within the hospital-integration group; its neighbors describe what each letter
     * records as missing.
     */
    public static final String TIPO_DADOS_INTEGRACAO_HOSPITAL_MV_FILIAL = "F";
    
    /**
     * G - Germe não encontrado
     */
    public static final String TIPO_DADOS_INTEGRACAO_HOSPITAL_MV_GERME = "G";
    
    /**
     * U - Usuário não foi configurado
     */
    public static final String TIPO_DADOS_INTEGRACAO_HOSPITAL_MV_USUARIO = "U";
    
    /**
     * E - Medicamento não foi encontrado
     */
    public static final String TIPO_DADOS_INTEGRACAO_HOSPITAL_TASY_MEDICAMENTO = "E";
    
    /**
     * I - Microorganismo não foi encontrado
     */
    public static final String TIPO_DADOS_INTEGRACAO_HOSPITAL_TASY_MICROORGANISMO = "I";
    
    /**
     * SMS states, labeled by getDescSituacaoSMS and listed in arrayTiposSMS.
     */
    public static final String TIPO_SMS_SITUACAO_ENVIAR = "E";	
    public static final String TIPO_SMS_SITUACAO_ENVIANDO = "F";	
    public static final String TIPO_SMS_SITUACAO_ENVIADO = "O";
    public static final String TIPO_SMS_SITUACAO_CONFIRMADA = "C";
    public static final String TIPO_SMS_SITUACAO_ERRO = "R";
    
    /**
     * Messaging states that reuse the SMS letters and add I.
     */
    public static final String TIPO_WPP_SITUACAO_ENVIAR = "E";	
    public static final String TIPO_WPP_SITUACAO_ENVIANDO = "F";	
    public static final String TIPO_WPP_SITUACAO_ENVIADO = "O";
    public static final String TIPO_WPP_SITUACAO_CONFIRMADA = "C";
    public static final String TIPO_WPP_SITUACAO_ERRO = "R";
    public static final String TIPO_WPP_SITUACAO_INVALIDO = "I";
    
    /**
     * Mail encryption modes, stored as words rather than single letters.
     */
    public static final String EMAIL_SEM_CRIPTOGRAFIA = "SEM";
    public static final String EMAIL_CRIPTOGRAFIA_TLS = "TLS";
    public static final String EMAIL_CRIPTOGRAFIA_SSL = "SSL";
    
    /**
     * Mail queue states; the letters match the SMS group, but the groups are independent
     * constants.
     */
    public static final String SITUACAO_E_MAIL_PARA_ENVIAR = "E";
    public static final String SITUACAO_E_MAIL_ENVIADO = "O";
    public static final String SITUACAO_E_MAIL_FILA = "F";
    public static final String SITUACAO_E_MAIL_INVALIDO = "I";
    
    /**
     * Charset codes read by getCharset and getTipoCharset; P is the fallback in getTipoCharset.
     */
    public static final String TIPO_CHARSET_UTF8 = "U";
    public static final String TIPO_CHARSET_LATIN1 = "I";
    public static final String TIPO_CHARSET_PADRAO_SISTEMA = "P";
    
	public static final int TIPO_TAXA_ORIGEM_MANUAL = 2; 
	public static final int TIPO_TAXA_ORIGEM_CONVENIO = 3; 
	public static final int TIPO_TAXA_ORIGEM_DESTINO = 5; 
	public static final int TIPO_TAXA_ORIGEM_COLETA = 7;
	public static final int TIPO_TAXA_ORIGEM_EXAME = 11;
    
    /**
     * Attachment or body formats for mail.
     */
    public static final String TIPO_EMAIL_ZIP = "Z";
    public static final String TIPO_EMAIL_PDF = "P";
    public static final String TIPO_EMAIL_XML = "X";
    public static final String TIPO_EMAIL_HTML = "H";
    public static final String TIPO_EMAIL_TEXTO = "T";
	/**
	 * Request grouping modes.
	 */
	public static final String TIPO_AGRUPA_REQUISICAO_NAO_DESMEMBRAR = "N";
	public static final String TIPO_AGRUPA_REQUISICAO_RECALCULAR_VALORES = "C";
	public static final String TIPO_AGRUPA_REQUISICAO_DISTRIBUIR_VALORES = "R";
	
	/** Operação em aberto. */
	public static final String TIPO_OPERACAO_MATERIAL_LOTE_HISTORICO_ABERTO = "A";
	
	/**
	 * Closed and finished states, labeled by getTipoOperacaoMaterialLoteHistorico.
	 */
	public static final String TIPO_OPERACAO_MATERIAL_LOTE_HISTORICO_FECHADO = "F";
	
	public static final String TIPO_OPERACAO_MATERIAL_LOTE_HISTORICO_ENCERRADO = "E";
	
	/**
	 * These states are stored as full words.
	 */
	public static final String SITUACAO_AGENDAMENTO_IDS_AUTORIZADO = "AUTORIZADO";
	
	public static final String SITUACAO_AGENDAMENTO_IDS_RECEPCIONADO = "RECEPCIONADO";
	
	public static final String SITUACAO_AGENDAMENTO_IDS_INCONSISTENTE = "INCONSISTENTE";
	
	
	/** Não será informado os exames de pré-agendamento. */
	public static final String TIPO_EXAMES_PRE_AGENDAMENTO_NAO_INFORMADO = "N";
	
	/** Será informado os exames de pré-agendamento através de uma listagem em um combobox. */
	public static final String TIPO_EXAMES_PRE_AGENDAMENTO_LISTAGEM = "L";
	
	/** Será informado os exames de pré-agendamento através de uma descrição texto. */
	public static final String TIPO_EXAMES_PRE_AGENDAMENTO_DESCRITIVO = "D";
	
	/** Será informado os exames de pré-agendamento através de uma imagem de um documento médico. */
	public static final String TIPO_EXAMES_PRE_AGENDAMENTO_IMAGEM_GUIA = "G";
	
	/** Será informado os exames de pré-agendamento através de uma imagem de um pedido (papel) médico. */
	public static final String TIPO_EXAMES_PRE_AGENDAMENTO_IMAGEM_PEDIDO = "P";
	
	/** Estado aberto onde ainda não foi feito o agendamento. */
	public static final String TIPO_SITUACAO_PRE_AGENDAMENTO_ABERTO = "A";
	
	/** Estado agendado onde foi feito o agendamento no sistema de agendamento. */
	public static final String TIPO_SITUACAO_PRE_AGENDAMENTO_AGENDADO = "G";
	
	/** Estado cancelado. */
	public static final String TIPO_SITUACAO_PRE_AGENDAMENTO_CANCELADO = "C";
	
	/** Estado do Evento no Calendário. */
	public static final String TIPO_SITUACAO_PRE_AGENDAMENTO_EVENTO = "P";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_NAO_LEMBRAR = "Não lembrar";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_10_MINUTOS = "10 minutos";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_15_MINUTOS = "15 minutos";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_20_MINUTOS = "20 minutos";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_30_MINUTOS = "30 minutos";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_60_MINUTOS = "60 minutos";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_2_HORAS = "2 horas";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_4_HORAS = "4 horas";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_6_HORAS = "6 horas";
	
	/** Valor padrão do tempo de lembrete. */
	public static final String TIPO_LEMBRETE_8_HORAS = "8 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_10_HORAS = "10 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_12_HORAS = "12 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_14_HORAS = "14 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_16_HORAS = "16 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_18_HORAS = "18 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_20_HORAS = "20 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_22_HORAS = "22 horas";
	
	/** Constante de tempo de notificação. */
	public static final String TIPO_LEMBRETE_1_DIA = "1 dia";
	
	/** Tipo de preenchimento de caixa em uma regua. */
	public static final String TIPO_REGUA_PREENCHIMENTO_FIXO = "Fixo";
	
	/** Tipo de preenchimento de caixa em uma regua. */
	public static final String TIPO_REGUA_PREENCHIMENTO_DEGRADE = "Degradê";
	
	/**
	 * Push states with the same letters as the SMS states, labeled by getDescricaoSituacaoPush.
	 */
	public static final String TIPO_PUSH_SITUACAO_ENVIAR = "E";	
    public static final String TIPO_PUSH_SITUACAO_ENVIANDO = "F";	
    public static final String TIPO_PUSH_SITUACAO_ENVIADO = "O";
    public static final String TIPO_PUSH_SITUACAO_CONFIRMADA = "C";
    public static final String TIPO_PUSH_SITUACAO_ERRO = "R";
    
    

    
    /**
     * Maps a reminder display label to a short code. The switch keys are the TIPO_LEMBRETE_* label
     * constants, which must stay compile-time constants for the case labels to compile. Matching
     * is exact and case-sensitive, null throws NullPointerException, and unmatched labels give an
     * empty string.
     */
    public static String getTipoLembrete(String tipoLembrete) {
    	switch (tipoLembrete) {
    		case Tipos.TIPO_LEMBRETE_NAO_LEMBRAR : {
    			return "NL";
    		}
    		case Tipos.TIPO_LEMBRETE_10_MINUTOS : {
    			return "10";
    		}
    		case Tipos.TIPO_LEMBRETE_15_MINUTOS : {
    			return "15";
    		}
    		case Tipos.TIPO_LEMBRETE_20_MINUTOS : {
    			return "20";
    		}
    		case Tipos.TIPO_LEMBRETE_30_MINUTOS : {
    			return "30";
    		}
    		case Tipos.TIPO_LEMBRETE_60_MINUTOS : {
    			return "60";
    		}
    		// Hour values up to 8 use the bare number, which does not collide with the minute
    		// codes 10 to 60.
    		case Tipos.TIPO_LEMBRETE_2_HORAS : {
    			return "2";
    		}
    		case Tipos.TIPO_LEMBRETE_4_HORAS : {
    			return "4";
    		}
    		case Tipos.TIPO_LEMBRETE_6_HORAS : {
    			return "6";
    		}
    		case Tipos.TIPO_LEMBRETE_8_HORAS : {
    			return "8";
    		}
    		// The bare code 10 already belongs to ten minutes, so ten hours gets 1H; every result
    		// in this switch is distinct.
    		case Tipos.TIPO_LEMBRETE_10_HORAS : {
    			return "1H";
    		}
    		case Tipos.TIPO_LEMBRETE_12_HORAS : {
    			return "12";
    		}
    		case Tipos.TIPO_LEMBRETE_14_HORAS : {
    			return "14";
    		}
    		case Tipos.TIPO_LEMBRETE_16_HORAS : {
    			return "16";
    		}
    		case Tipos.TIPO_LEMBRETE_18_HORAS : {
    			return "18";
    		}
    		// Likewise, 20 already belongs to twenty minutes, so twenty hours uses 2H.
    		case Tipos.TIPO_LEMBRETE_20_HORAS : {
    			return "2H";
    		}
    		case Tipos.TIPO_LEMBRETE_22_HORAS : {
    			return "22";
    		}
    		// One day gets 1D, which differs from every hour and minute code.
    		case Tipos.TIPO_LEMBRETE_1_DIA : {
    			return "1D";
    		}
		}
		return "";
    }

}
