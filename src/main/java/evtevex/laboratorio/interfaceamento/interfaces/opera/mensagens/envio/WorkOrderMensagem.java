package evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.opera.mensagens.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implementação da mensagem de definição do pedido de análise / exames.
 *
 */
public class WorkOrderMensagem implements IMensagemEnvio {

    /** Base para a montagem / composição da mensagem de envio. */
    private BaseEnvio base;
    /** Tipo da mensagem. */
    private Tipos tipo;
    /** Número da mensagem. */
    private char mt;

    /** Identificador do tubo para o pedido de exame. */
    private String tubeId;
    /** Exames a serem realizados neste tubo, identificados pelo seu número. */
    private List<Integer> chemistryNumbers;
    /** Indica se esta mensagem / pedido é inicial ou atualização. */
    private UpdateIndicators updateIndicator;

    /** Dados opcionais pertencentes a mensagem / pedido de análise. Identificação do paciente. */
    private String pacienteId;
    /** Dados opcionais pertencentes a mensagem / pedido de análise. Nome do paciente. */
    private String pacienteNome;
    /** Dados opcionais pertencentes a mensagem / pedido de análise. Nascimento do paciente. */
    private Date pacienteNascimento;
    /** Dados opcionais pertencentes a mensagem / pedido de análise. Sexo do paciente. */
    private Sexos pacienteSexo;
    /** Dados opcionais pertencentes a mensagem / pedido de análise. Coleta. */
    private Date coleta;

    /**
     * Instancia uma mensagem de definição do pedido de análise / exames (tipo <i>Y</i>), para o tubo informado.
     */
    public WorkOrderMensagem(final String tubeId) {

        // The update indicator and sex get defaults so their 1-character fields always have a
        // value. A null tubeId is sent as 12 spaces.
        tipo = Tipos.WORK_ORDER;
        base = new BaseEnvio(tipo);
        // por padrão é inicial.
        updateIndicator = UpdateIndicators.NO_UPDATE;
        // por padrão é desconhecido.
        pacienteSexo = Sexos.DESCONHECIDO;

        this.tubeId = tubeId;
        // Duplicates are kept, and numbers are sent in the order they were added.
        chemistryNumbers = new ArrayList<Integer>();
    }

    /**
     * Adiciona exame (número) à lista a ser enviada.
     *
     * @param chemistryNumber número do exame a ser enviado.
     */
    public void addChemistryNumber(final int chemistryNumber) {
        this.chemistryNumbers.add(chemistryNumber);
    }

    /**
     * Seta o indicador de atualização para a mensagem / pedido.
     * <p></p>
     * Se o indicador for {@code UPDATE}, é uma mensagem de atualização. Caso contrário, é inicial, próprio
     * para o primeiro envio.
     *
     * @param updateIndicator indicador de atualização.
     * @see UpdateIndicators
     */
    public void setUpdateIndicator(final UpdateIndicators updateIndicator) {
        // Must not be null, because getTextoMensagem reads updateIndicator.valor.
        this.updateIndicator = updateIndicator;
    }

    /**
     * Seta a identificação do paciente.
     *
     * @param pacienteId identificação do paciente.
     */
    public void setPacienteId(final String pacienteId) {
        this.pacienteId = pacienteId;
    }

    /**
     * Seta o nome do paciente.
     *
     * @param pacienteNome nome do paciente.
     */
    public void setPacienteNome(final String pacienteNome) {
        this.pacienteNome = pacienteNome;
    }

    /**
     * Seta a data de nascimento do paciente.
     *
     * @param pacienteNascimento data de nascimento do paciente.
     */
    public void setPacienteNascimento(final Date pacienteNascimento) {
        this.pacienteNascimento = pacienteNascimento;
    }

    /**
     * Seta o sexo do paciente.
     *
     * @param pacienteSexo sexo do paciente.
     */
    public void setPacienteSexo(final Sexos pacienteSexo) {
        // Must not be null, because getTextoMensagem reads pacienteSexo.valor.
        this.pacienteSexo = pacienteSexo;
    }

    /**
     * Indica o momento da coleta do material a ser examinado.
     *
     * @param coleta momento da coleta.
     */
    public void setColeta(final Date coleta) {
        this.coleta = coleta;
    }

    /**
     * Indica os exames a serem realizados para o tubo informado.
     *
     * @return uma lista não modificável.
     */
    public List<Integer> getChemistryNumbers() {
        // This is a read-only view, so numbers added later also show up in it.
        return Collections.unmodifiableList(chemistryNumbers);
    }

    /**
     * Pega o identificador do tubo.
     *
     * @return identificador do tubo.
     */
    public String getTubeId() {
        return this.tubeId;
    }

    /**
     * Constrói o corpo da mensagem a ser enviada.
     *
     * @param mt número da mensagem.
     * @return corpo da mensagem pronta para envio.
     */
    @Override
    public String getTextoMensagem(final char mt) {

        // The fixed fields add up to 133 characters. Each chemistry number adds 3, and a closing
        // line id adds 2. For example, two numbers give 133 + 6 + 2 = 141 data characters, and 146
        // with STX, number, "Y", LRC and ETX. Values longer than their field are cut, such as a
        // name over 30 characters. A null optional value becomes spaces. The date formats fill
        // their fields exactly: "MM/dd/yyyy" is 10, "MM/dd/yy" is 8, and "HHmm" is 4, e.g. 14:05
        // gives "1405".
        this.mt = mt;
        base = new BaseEnvio(tipo);
        // Reserved.
        base.addDataEspaco(2);
        // Empty field.
        base.addDataItem(1, "");
        // Update indicator.
        base.addDataItem(1, updateIndicator.valor);
        // Reserved.
        base.addDataEspaco(1);
        // Tube ID.
        base.addDataItem(12, tubeId);
        // Reserved.
        base.addDataEspaco(25);
        // Patient ID.
        base.addDataItem(14, pacienteId);
        // Reserved.
        base.addDataEspaco(3);
        // Patient Name.
        base.addDataItem(30, pacienteNome);
        // Reserved.
        base.addDataEspaco(1);
        // Patient Date of Birth.
        base.addDataItem(10, pacienteNascimento == null ? "" : Funcoes.formataData("MM/dd/yyyy", pacienteNascimento));
        // Reserved.
        base.addDataEspaco(1);
        // Patient Sex.
        base.addDataItem(1, pacienteSexo.valor);
        // Reserved.
        base.addDataEspaco(1);
        // Date of Collection.
        base.addDataItem(8, coleta == null ? "" : Funcoes.formataData("MM/dd/yy", coleta));
        // Reserved.
        base.addDataEspaco(1);
        // Time of Collection.
        base.addDataItem(4, coleta == null ? "" : Funcoes.formataData("HHmm", coleta));
        // Reserved.
        base.addDataEspaco(1);
        // Empty field.
        base.addDataItem(6, "");
        // Reserved.
        base.addDataEspaco(1);
        // Empty field.
        base.addDataItem(6, "");
        // Reserved.
        base.addDataEspaco(1);
        // Line ID.
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        // Chemistry Numbers.
        for (int chemistryNumber: chemistryNumbers) {
            // Each number is filled with '0' to 3 characters.
            base.addDataItem(3, StringUtil.preencheString(String.valueOf(chemistryNumber), 3, '0', 1));
        }
        // The line id is repeated after the chemistry list, even when the list is empty.
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        return base.getTextoMensagem(mt);
    }

    /**
     * Pega o número da mensagem.
     *
     * @return o número da mensagem a ser enviada.
     */
    @Override
    public char getMt() {
        return this.mt;
    }

    /**
     * Pega o tipo da mensagem.
     *
     * @return o tipo de <code>mensagem</code>.
     */
    @Override
    public Tipos getTipo() {
        return this.tipo;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[tubeId: " + this.tubeId + "; chemistryNumbers: " + StringUtil.implode(this.chemistryNumbers, ", ") + "]";
    }

    /**
     * Os indicadores possíveis de atualização de ordens de trabalho.
     */
    public static enum UpdateIndicators {
        /** Não é atualização. */
        NO_UPDATE(" "),
        /** É atualização. */
        UPDATE("A");

        /** Valor associado a este indicador. */
        public String valor;
        /**
         * Each value is a single character to fit the 1-character update field.
         */
        UpdateIndicators(final String valor) {
            this.valor = valor;
        }
    }

    /**
     * Os possíveis valores para sexo do paciente.
     */
    public static enum Sexos {
        /** Masculino. */
        MASCULINO("M"),
        /** Feminino. */
        FEMININO("F"),
        /** Não identificado. */
        DESCONHECIDO(" ");

        /** Valor associado a este sexo. */
        public String valor;
        /**
         * Each value is a single character to fit the 1-character sex field.
         */
        Sexos(final String valor) {
            this.valor = valor;
        }
    }
}
