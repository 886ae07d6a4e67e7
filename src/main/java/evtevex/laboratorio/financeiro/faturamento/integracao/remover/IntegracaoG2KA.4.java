package evtevex.laboratorio.financeiro.faturamento.integracao.remover;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.financeiro.faturamento.integracao.DadosEspeciaisCombo;
import evtevex.laboratorio.financeiro.faturamento.integracao.ErrosCampos;
import evtevex.model.AbstractThreadBean;
import evtevex.util.Funcoes;
import evtevex.util.ValidaDoc;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;

public class IntegracaoG2KA {

    /**
     * Selects which groups are written and which fields are mandatory or not applicable. It must
     * be set before any writing, since isObrigatorio and naoSeAplica call equals on it.
     */
    private Padrao padrao = null;
    /**
     * Every failure in escrever and Grupo.toString is added here instead of being thrown, so it
     * must be non-null before writing.
     */
    private ArrayList<ErrosCampos> listaErros = null;
    /**
     * Read once when the object is built; it rounds every decimal and percentage value.
     */
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoImposto();

    private enum StatusRPS implements DadosEspeciaisCombo {

        Normal("Normal", 1),
        Cancelado("Cancelado", 2),
        Extraviada("Extraviada", 3);

        int codigo = -1;
        String descricao = null;

        private StatusRPS(String descricao, int codigo) {

            this.descricao = descricao;
            this.codigo = codigo;

        }

        public String toString() {

            return descricao;

        }

        public Object getCodigo() {
            return codigo;
        }

        /**
         * Compares against the code's decimal text, ignoring case. Returns null when nothing
         * matches, including for null input.
         */
        public static StatusRPS get(String codigo) {

            StatusRPS[] todos = StatusRPS.values();

            for (int i = 0; i < todos.length; i++) {
                StatusRPS aux = todos[i];

                if (String.valueOf(aux.codigo).equalsIgnoreCase(codigo)) {
                    return aux;
                }
            }

            return null;

        }
    }

    class ExcecaoTamanho {

        public Padrao padrao = null;
        Integer tamanhoMinimo = null;
        Integer tamanhoMaximo = null;

        public ExcecaoTamanho(Padrao padrao, Integer tamanhoMinimo, Integer tamanhoMaximo) {

            this.padrao = padrao;
            this.tamanhoMinimo = tamanhoMinimo;
            this.tamanhoMaximo = tamanhoMaximo;
        }

    }

    public class Campo {

        private String nome = null;
        private String descricao = null;
        private int tipo = -1;
        private Integer tamanhoMinimo = null;
        private Integer tamanhoMaximo = null;
        private ExcecaoTamanho[] excecoesTamanho = null;
        private Padrao[] obrigatorio = null;
        private Padrao[] naoSeAplica = null;
        private Object valor = null;
        private Field field = null;
        private AbstractThreadBean bean = null;
        private AbstractThreadBean beanPai = null;
        private Object[] lista = null;

        public int getTipo(){
            return tipo;
        }

        public Integer getTamanhoMaximo(){
            return tamanhoMaximo;
        }

        public String getDescricao(){
            return descricao;
        }

        public Field getField() {
            return field;
        }

        public AbstractThreadBean getBeanPai() {

            return beanPai;

        }

        public Object[] getLista() {

            return lista;

        }

        public AbstractThreadBean getBean() {

            return bean;

        }

        public Object getValor() {

            return valor;

        }

        public Campo(String nome, String descricao, int tipo, Integer tamanhoMinimo, Integer tamanhoMaximo, ExcecaoTamanho[] excecoesTamanho, Padrao[] obrigatorio, Padrao[] naoSeAplica) {

            this.nome = nome;
            this.descricao = descricao;
            this.tipo = tipo;
            this.tamanhoMaximo = tamanhoMaximo;
            this.tamanhoMinimo = tamanhoMinimo;
            this.excecoesTamanho = excecoesTamanho;
            this.obrigatorio = obrigatorio;
            this.naoSeAplica = naoSeAplica;
        }

        /**
         * A null list means never mandatory. Otherwise the field is mandatory only when the
         * current padrao is in the list.
         */
        public boolean isObrigatorio() {

            if (obrigatorio == null) {
                return false;
            }

            for (int i = 0; i < obrigatorio.length; i++) {
                if (padrao.equals(obrigatorio[i])) {
                    return true;
                }
            }

            return false;

        }

        public boolean naoSeAplica() {

            if (naoSeAplica == null) {
                return false;
            }

            for (int i = 0; i < naoSeAplica.length; i++) {
                if (padrao.equals(naoSeAplica[i])) {
                    return true;
                }
            }

            return false;

        }

        /**
         * The reflected field is looked up again only when a bean and a field name are given;
         * otherwise the earlier field is kept.
         */
        public void setValor(Object valor, AbstractThreadBean bean, AbstractThreadBean beanPai, String nomeCampo) {

            this.bean = bean;
            this.valor = valor;
            this.beanPai = beanPai;

            if (bean != null && !Funcoes.textoVazio(nomeCampo)) {
                this.field = IntegracaoG2KA.getField(bean.getClass(), nomeCampo);
            }

        }

        /**
         * Same as the other overload, and it also stores the option list.
         */
        public void setValor(Object valor, AbstractThreadBean bean, AbstractThreadBean beanPai, String nomeCampo, Object[] lista) {

            this.bean = bean;
            this.valor = valor;
            this.beanPai = beanPai;
            this.lista = lista;

            if (bean != null && !Funcoes.textoVazio(nomeCampo)) {
                this.field = IntegracaoG2KA.getField(bean.getClass(), nomeCampo);
            }

        }

        /**
         * Only booleans, CPF/CNPJ and CEP are checked here; every other tipo passes unless a
         * subclass overrides this. An empty CPF/CNPJ passes, but an empty CEP fails.
         */
        public boolean validarValor() {

            if (tipo == 100 && !(valor instanceof Boolean)) { //Boolean
                return false;
            } else if (tipo == 8 || tipo == 7) { //CPF ou CNPJ

                // The String cast holds because escrever only calls this after checking that the
                // value is a String.
                String valorDoc = (valor != null ? (String) valor : "");

                if (!Funcoes.textoVazio(valorDoc)) {

                    if (!ValidaDoc.checkDoc(valorDoc, tipo)) {
                        return false;
                    }

                }

            } else if (tipo == 9) { //CEP

                String valorCep = (valor != null ? (String) valor : "");

                if (valorCep.length() > 0) { //valor existe, sim valida

                    // The CEP must arrive as eight bare digits, e.g. "01310100" becomes
                    // "01310-100". A CEP that already has a hyphen ends up with two and fails the
                    // match.
                    valorCep = valorCep.substring(0, 5) + "-" + valorCep.substring(5, valorCep.length());

                    if (!valorCep.matches("[0-9]{5}-[0-9]{3}")) {
                        return false;
                    }

                } else { //valor não existe, erro
                    return false;
                }

            }

            return true;

        }

        /**
         * Order matters: a field that does not apply returns "" before any check, so it never
         * records an error. An empty mandatory value records an error. A null optional value
         * returns "" quietly. An empty optional String goes on to the per-type checks.
         */
        public String escrever() {

            boolean obrigatorio = isObrigatorio();

            //Campo não se aplica
            if (naoSeAplica()) {
                return "";
            }

            //Campo obrigatório sem valor
            if ((valor == null || (valor instanceof String && Funcoes.textoVazio((String) valor))) && obrigatorio) {

                listaErros.add(new ErrosCampos("Campo obrigat\u00f3rio \"" + nome + "\" (\"" + descricao + "\") n\u00e3o possui valor.", this));

                return "";

            } else if ((valor == null && !obrigatorio)) {
                return "";
            } else if (tipo != 4 && tipo != 2 && tipo != 10 && tamanhoMinimo != null && valor.toString().length() < tamanhoMinimo && obrigatorio) {

                listaErros.add(new ErrosCampos("Campo \"" + nome + "\" (\"" + descricao + "\") n\u00e3o possui o tamanho m\u00ednimo. Tamanho = " + valor.toString().length() + ", m\u00ednimo = " + tamanhoMinimo + ", valor = \"" + valor.toString() + "\".", this));

                return "";
            } else if (tipo == 3 || tipo == 8 || tipo == 9 || tipo == 15 || tipo == 101 || tipo == 7) { //String

                if(!(valor instanceof String)){

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                // Over-long text is cut to tamanhoMaximo before validation, so a CPF or CNPJ is
                // checked only after the cut.
                if(tamanhoMaximo != null && valor.toString().length() > tamanhoMaximo){
                    valor = valor.toString().substring(0, tamanhoMaximo);
                }

                if (validarValor()) {
                    return valor.toString();
                } else {

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos(this.getTextoTipo(tipo) + " inv\u00e1lido para o campo \"" + nome + "\" (\"" + descricao + "\"). Valor = \"" + valor + "\".", this));
                    }

                    return "";
                }

            } else if (tipo == 4) { //Data

                if(!(valor instanceof Date)){
                    
                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                return Funcoes.formataData("yyyy-MM-dd'T'HH:mm:ss", (Date) valor);

            } else if (tipo == 2) { //Double

                if(!(valor instanceof Integer || valor instanceof Double)){

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                Double aux = Double.valueOf(valor.toString());

                // For decimal types tamanhoMaximo is the number of decimal places, so it must be
                // non-null. Example: 12.345 at scale 2 with HALF_UP gives 12.35, written "12.35".
                // The pattern keeps 2 to 4 decimals, and the comma becomes a dot whatever the
                // locale.
                BigDecimal valorAux = new BigDecimal(aux.toString()).setScale(tamanhoMaximo, ROUND);

                return Funcoes.formataDecimal("##############0.00##", Double.parseDouble(valorAux.toString())).replace(',', '.');

            } else if (tipo == 10) { //Double esta em %, deve ser investido para uso no arqivo

                if(!(valor instanceof Integer || valor instanceof Double)){

                    if(obrigatorio){
                        listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));
                    }

                    return "";

                }

                // The percentage becomes a fraction. divide keeps the dividend's scale, so 5 at
                // scale 4 gives 5.0000/100 = 0.0500, written "0.05". At scale 2, 2.5 gives 0.025,
                // which HALF_UP rounds to 0.03.
                BigDecimal auxValor = new BigDecimal(valor.toString()).setScale(tamanhoMaximo, ROUND);
                auxValor = auxValor.divide(new BigDecimal("100"), ROUND);
                auxValor = auxValor.setScale(tamanhoMaximo, ROUND);

                return Funcoes.formataDecimal("##############0.00##", auxValor.doubleValue()).replace(',', '.');

            } else if (tipo == 1) { //Inteiro

                if(!(valor instanceof Integer || valor instanceof Double || valor instanceof Long)){
                    
                    listaErros.add(new ErrosCampos("Classe inv\u00e1lida para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));

                    return "";

                }

                // The cleaned text must parse as a long, otherwise NumberFormatException is
                // thrown. Unlike other types, this branch records errors even for optional fields.
                String valorAux = String.valueOf(Long.parseLong(Funcoes.limpaDecimal(valor.toString())));

                if (validarValor()) {
                    return valorAux;
                } else {

                    listaErros.add(new ErrosCampos("Valor inv\u00e1lido para o campo \"" + nome + "\" (\"" + descricao + "\"). Valor = \"" + valor + "\".", this));

                    return "";

                }

            } else if (tipo == 100) { //Boolean

                // Gives "1" for true and "2" for false. Only the text "true", in any case, counts
                // as true.
                boolean valorAux = Boolean.valueOf(valor.toString());

                if (valorAux) {
                    return "1";
                } else {
                    return "2";
                }

            } else {

                // An unknown tipo records an error even when the field is optional.
                listaErros.add(new ErrosCampos("Tipo inv\u00e1lido para campo \"" + nome + "\" (\"" + descricao + "\"). Tipo = \"" + valor.getClass() + "\".", this));

                return "";

            }
        }

        /**
         * Label used in validation error messages; types without a case get "Valor".
         */
        private String getTextoTipo(int tipo) {

            String texto = "";

            switch (tipo) {

                case 7:{
                    texto = "CNPJ";
                    break;
                }

                case 8:{
                    texto = "CPF";
                    break;
                }

                case 9:{
                    texto = "CEP";
                    break;
                }

                case 101:
                    texto = "TELEFONE";
                    break;
                case 15:
                    texto = "EMAIL";
                    break;
                default:
					texto="Valor";
            }

            return texto;

        }

    }

    /**
     * Renders one line: the group name, then "|" plus each field's text, then a newline. Example:
     * Numero 10, empty Serie and Tipo 1 give "B|10||1\n".
     */
    class Grupo {

        protected String nomeGrupo = null;
        protected Campo[] ordemCampos = null;
        protected Padrao[] padroes = null;
        protected boolean isB2B = false;

        @Override
        public String toString() {

            if (nomeGrupo == null || Funcoes.textoVazio(nomeGrupo)) {
                listaErros.add(new ErrosCampos("Nome do grupo n\u00e3o informado.\nClasse: " + this.getClass().getSimpleName() + ".", (Campo) null));
                return "";
            } else if (ordemCampos == null || ordemCampos.length == 0) {
                listaErros.add(new ErrosCampos("Os campos do grupo n\u00e3o foram informados.\nGrupo \"" + nomeGrupo + "\".", (Campo) null));
                return "";
            } else {

                // padrao is matched by identity. When it is not listed, the group writes nothing,
                // but the name and field checks above have already run and may have recorded
                // errors.
                boolean usaPadrao = false;

                if (padroes != null) {
                    for (int i = 0; i < padroes.length; i++) {
                        if (padroes[i] == padrao) {

                            usaPadrao = true;
                            break;

                        }
                    }
                }

                if (!usaPadrao) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();

                buf.append(nomeGrupo);

                int contaVazio = 0;

                for (int i = 0; i < ordemCampos.length; i++) {

                    String valor = ordemCampos[i].escrever();

                    if (Funcoes.textoVazio(valor)) {
                        contaVazio++;
                        buf.append("|");
                    } else {
                        buf.append("|");
                        buf.append(valor);
                    }

                    // When every field is empty, the line shrinks to "B|\n", or to "RPS\n" for the
                    // RPS group. escrever still ran for each field, so their errors stay recorded.
                    if (i == ordemCampos.length - 1 && contaVazio == ordemCampos.length) {
                        buf.setLength(0);
                        buf.append(nomeGrupo);

                        if (!nomeGrupo.equalsIgnoreCase("RPS")) {
                            buf.append("|");
                        }
                    }

                }

                buf.append("\n");

                return buf.toString();

            }

        }

        /**
         * True when any field has non-blank text or is mandatory under the current padrao.
         * ordemCampos must be non-null.
         */
        public boolean haInformacoes(){

            for (int i = 0; i < ordemCampos.length; i++) {            

                if((ordemCampos[i].valor != null && !Funcoes.textoVazio(ordemCampos[i].valor.toString().trim())) || ordemCampos[i].isObrigatorio()){
                    return true;
                }

            }

            return false;

        }

    }

    class GrupoRPS extends Grupo {

        /**
         * The only field of the RPS group; when it is empty the line is just "RPS" with no
         * separator.
         */
        Campo rps = new Campo("RPS", "Agrupador do RPS", 1, null, null, null, Padrao.GRUPO_RPS_RPS, Padrao.GRUPO_RPS_RPS_NAO_APLICA);

        public GrupoRPS() {

            super();

            nomeGrupo = "RPS";

            ordemCampos = new Campo[1];
            ordemCampos[0] = rps;

            padroes = Padrao.GRUPO_RPS_OBRIGATORIO;

        }

    }

    class GrupoA extends Grupo {

        Campo versao = new Campo("versao", "Vers\u00e3o do layout", 1, null, 4, null, Padrao.GRUPO_A_VERSAO, Padrao.GRUPO_A_VERSAO_NAO_APLICA);
        Campo id = new Campo("Id", "Identificador da TAG a ser assinada", 3, null, null, null, Padrao.GRUPO_A_ID, Padrao.GRUPO_A_ID_NAO_APLICA);

        public GrupoA() {

            super();

            nomeGrupo = "A";

            ordemCampos = new Campo[2];
            ordemCampos[0] = versao;
            ordemCampos[1] = id;

            padroes = Padrao.GRUPO_A_OBRIGATORIO;

        }

    }

    class GrupoB extends Grupo {

        Campo numero = new Campo("Numero", "N\u00famero do RPS", 1, 1, 15, null, Padrao.GRUPO_B_NUMERO, Padrao.GRUPO_B_NUMERO_NAO_APLICA);
        /**
         * Serie text is cut to 5 characters.
         */
        Campo serie = new Campo("Serie", "N\u00famero de s\u00e9rie do RPS", 3, 1, 5, null, Padrao.GRUPO_B_SERIE, Padrao.GRUPO_B_SERIE_NAO_APLICA);
        /**
         * Allowed values are checked only when the field is mandatory. The comparison is on text,
         * so a Double 1.0 reads "1.0" and fails.
         */
        Campo tipo = new Campo("Tipo", "Tipo do RPS", 1, null, 1, null, Padrao.GRUPO_B_TIPO, Padrao.GRUPO_B_TIPO_NAO_APLICA) {

            private Integer[] valoresValidos = {1, 2, 3, 4};

            @Override
            public boolean validarValor() {

                if (this.isObrigatorio()) {

                    for (int i = 0; i < valoresValidos.length; i++) {

                        if (this.getValor().toString().equalsIgnoreCase(valoresValidos[i].toString())) {

                            return true;

                        }

                    }

                    return false;

                }

                return true;

            }

        };

        public GrupoB() {

            super();

            nomeGrupo = "B";

            ordemCampos = new Campo[3];
            ordemCampos[0] = numero;
            ordemCampos[1] = serie;
            ordemCampos[2] = tipo;

            padroes = Padrao.GRUPO_B_OBRIGATORIO;

        }

    }

    class GrupoC extends Grupo {

        Campo dataEmissao = new Campo("DataEmissao", "Data de Emiss\u00e3o do RPS", 4, null, null, null, Padrao.GRUPO_C_DATAEMISSAO, Padrao.GRUPO_C_DATAEMISSAO_NAO_APLICA);
        Campo competencia = new Campo("Competencia", "Data de Compet\u00eancia do RPS", 4, null, null, null, Padrao.GRUPO_C_COMPETENCIA, Padrao.GRUPO_C_COMPETENCIA_NAO_APLICA);

        public GrupoC() {

            super();

            nomeGrupo = "C";

            ordemCampos = new Campo[2];
            ordemCampos[0] = dataEmissao;
            ordemCampos[1] = competencia;

            padroes = Padrao.GRUPO_C_OBRIGATORIO;

        }

    }

    class GrupoD extends Grupo {

        Campo naturezaOperacao = new Campo("NaturezaOperacao", "Natureza de Opera\u00e7\u00e3o", 1, null, 3, null, Padrao.GRUPO_D_NATUREZA_OPERACAO, Padrao.GRUPO_D_NATUREZA_OPERACAO_NAO_APLICA) {

            @Override
            public boolean validarValor() {

                // The value must parse as an int. A matching code passes only when its padroes
                // list contains the current padrao, and an unknown code fails.
                if (this.isObrigatorio()) {

                    for (int i = 0; i < NaturezaOperacao.values().length; i++) {

                        NaturezaOperacao op = NaturezaOperacao.values()[i];

                        if (Integer.parseInt(this.getValor().toString()) == op.codigo) {

                            for (int j = 0; j < op.padroes.length; j++) {
                                if (op.padroes[j] == padrao) {
                                    return true;
                                }
                            }

                            return false;

                        }

                    }

                    return false;

                }

                return true;

            }

        };

        public GrupoD() {

            super();

            nomeGrupo = "D";

            ordemCampos = new Campo[1];
            ordemCampos[0] = naturezaOperacao;

            padroes = Padrao.GRUPO_D_OBRIGATORIO;

        }

    }

    class GrupoE extends Grupo {

        Campo regimeEspecialTributacao = new Campo("RegimeEspecialTributacao", "Regime Especial de Tributa\u00e7\u00e3o", 1, null, 1, null, Padrao.GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO, Padrao.GRUPO_E_REGIME_ESPECIAL_TRIBUTACAO_NAO_APLICA) {

            // Only these regime codes are accepted, and only when the field is mandatory.
            private Integer[] valoresValidos = {RegimeEspecialTributacao.MicroempresaMunicipal.codigo, RegimeEspecialTributacao.Estimativa.codigo, RegimeEspecialTributacao.SociedadeProfissionais.codigo, RegimeEspecialTributacao.Cooperativa.codigo, RegimeEspecialTributacao.MicroempresarioIndividual.codigo, RegimeEspecialTributacao.MicroempresarioEmpresaPequenoPorte.codigo};

            @Override
            public boolean validarValor() {

                if (this.isObrigatorio()) {

                    for (int i = 0; i < valoresValidos.length; i++) {

                        if (this.getValor().toString().equalsIgnoreCase(valoresValidos[i].toString())) {

                            return true;

                        }

                    }

                    return false;

                }

                return true;

            }

        };

        public GrupoE() {

            super();

            nomeGrupo = "E";

            ordemCampos = new Campo[1];
            ordemCampos[0] = regimeEspecialTributacao;

            padroes = Padrao.GRUPO_E_OBRIGATORIO;

        }

    }

    class GrupoF extends Grupo {

        /**
         * The minimum length of 1 never fails for a Boolean, whose text is "true" or "false".
         */
        Campo optanteSimplesNacional = new Campo("OptanteSimplesNacional", "Optante de Simples Nacional", 100, 1, 1, null, Padrao.GRUPO_F_OPTANTE_SIMPLES_NACIONAL, Padrao.GRUPO_F_OPTANTE_SIMPLES_NACIONAL_NAO_APLICA);

        public GrupoF() {

            super();

            nomeGrupo = "F";

            ordemCampos = new Campo[1];
            ordemCampos[0] = optanteSimplesNacional;

            padroes = Padrao.GRUPO_F_OBRIGATORIO;

        }

    }

    class GrupoG extends Grupo {

        Campo incentivadorCultural = new Campo("IncentivadorCultural", "Incentivador Cultural", 100, 1, 1, null, Padrao.GRUPO_G_INCENTIVADOR_CULTURAL, Padrao.GRUPO_G_INCENTIVADOR_CULTURAL_NAO_APLICA);
        Campo incentivoFiscal = new Campo("IncentivoFiscal", "Incentivo Fiscal", 100, 1, 1, null, Padrao.GRUPO_G_INCENTIVO_FISCAL, Padrao.GRUPO_G_INCENTIVO_FISCAL_NAO_APLICA);

        public GrupoG() {

            super();

            nomeGrupo = "G";

            ordemCampos = new Campo[2];
            ordemCampos[0] = incentivadorCultural;
            ordemCampos[1] = incentivoFiscal;

            padroes = Padrao.GRUPO_G_OBRIGATORIO;

        }

    }

    class GrupoH extends Grupo {

        Campo status = new Campo("Status", "Status do RPS", 1, null, 1, null, Padrao.GRUPO_H_STATUS, Padrao.GRUPO_H_STATUS_NAO_APLICA) {

            // Accepts the StatusRPS codes 1 to 3.
            private Integer[] valoresValidos = {StatusRPS.Normal.codigo, StatusRPS.Cancelado.codigo, StatusRPS.Extraviada.codigo};

            @Override
            public boolean validarValor() {

                if (this.isObrigatorio()) {

                    for (int i = 0; i < valoresValidos.length; i++) {

                        if (this.getValor().toString().equalsIgnoreCase(valoresValidos[i].toString())) {

                            return true;

                        }

                    }

                    return false;

                }

                return true;

            }

        };
        /**
         * A minimum of 0 means a short reason never fails. Text longer than 80 characters is cut.
         */
        Campo motivoCancelamento = new Campo("MotCancelamento", "Motivo de Cancelamento", 3, 0, 80, null, Padrao.GRUPO_H_MOTIVO_CANCELAMENTO, Padrao.GRUPO_H_MOTIVO_CANCELAMENTO_NAO_APLICA);

        public GrupoH() {

            super();

            nomeGrupo = "H";

            ordemCampos = new Campo[2];
            ordemCampos[0] = status;
            ordemCampos[1] = motivoCancelamento;

            padroes = Padrao.GRUPO_H_OBRIGATORIO;

        }

    }

}
