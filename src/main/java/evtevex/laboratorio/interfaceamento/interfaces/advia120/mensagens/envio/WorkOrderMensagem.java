/*
 * Builds a work order frame for one sample id. Setters collect optional patient data and
 * addChemistryNumber queues tests in call order. getTextoMensagem then writes a fixed-width header
 * line and a line of chemistry numbers onto a new BaseEnvio. Unset strings and dates become blank
 * columns, sex starts as DESCONHECIDO, the update flag as NO_UPDATE and the species as HUMAN.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.Especies;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WorkOrderMensagem implements IMensagemEnvio
{
    public enum UpdateIndicators
    {
        NO_UPDATE(" "),UPDATE("A");
        public String valor;

        private UpdateIndicators(String valor)
        {
            this.valor = valor;
        }
    }

    public enum Sexos
    {
        MASCULINO("M"), FEMININO("F"), DESCONHECIDO(" ");
        public String valor;

        private Sexos(String valor)
        {
            this.valor = valor;
        }
    }

    private BaseEnvio base;
    private Tipos tipo;
    private char mt;
    private String sid;
    private List<Integer> chemistryNumbers;
    private UpdateIndicators updateIndicator;
    private String pacienteId;
    private String pacienteNome;
    private Date pacienteNascimento;
    private Sexos pacienteSexo = Sexos.DESCONHECIDO;
    private Date coleta;
    private Especies especie = Especies.HUMAN;

    public WorkOrderMensagem(String sid)
    {
        tipo = Tipos.WORK_ORDER;
        base = new BaseEnvio(tipo);
        updateIndicator = UpdateIndicators.NO_UPDATE;
        this.sid = sid;
        chemistryNumbers = new ArrayList();
    }

    public void addChemistryNumber(int chemistryNumber)
    {
        chemistryNumbers.add(chemistryNumber);
    }
    
    public void setUpdateIndicator(UpdateIndicators updateIndicator)
    {
        this.updateIndicator = updateIndicator;
    }
    
    public void setPacienteId(String pacienteId)
    {
        this.pacienteId = pacienteId;
    }
    
    public void setPacienteNome(String pacienteNome)
    {
        this.pacienteNome = pacienteNome;
    }
    
    public void setPacienteNascimento(Date pacienteNascimento)
    {
        this.pacienteNascimento = pacienteNascimento;
    }
    
    /**
     * Passing null makes getTextoMensagem throw when it reads valor.
     */
    public void setPacienteSexo(Sexos pacienteSexo)
    {
        this.pacienteSexo = pacienteSexo;
    }
    
    public void setColeta(Date coleta)
    {
        this.coleta = coleta;
    }

    /**
     * Returns a read-only view over the live list, so numbers added later still show through it.
     */
    public List<Integer> getChemistryNumbers()
    {
        return Collections.unmodifiableList(chemistryNumbers);
    }

    /**
     * @return the sid
     */
    public String getSid()
    {
        return sid;
    }

    /**
     * Header line of fixed columns, then a line of chemistry numbers. Each column count must stay
     * as is, since the fields are positional. Builds on a fresh base on every call.
     */
    @Override
    public String getTextoMensagem(char mt)
    {
        this.mt = mt;
        base = new BaseEnvio(tipo);
        // The header takes 133 columns before its terminator: 5 leading, sid 14, 20 blanks,
        // species 4, 1, patient id 14, 3, name 30, 1, birth date 10, 1, sex 1, 1, collection date
        // 8, 1, time 4, 1, then two blank 6-column fields, each followed by 1.
        base.addDataEspaco(2);
        base.addDataItem(1, "");
        base.addDataItem(1, updateIndicator.valor);
        base.addDataEspaco(1);
        base.addDataItem(14, sid);
        base.addDataEspaco(20);
        base.addDataItem(4, especie.getCodigo());
        base.addDataEspaco(1);
        // A null id or name gives blank columns, and longer values are cut, so a 40-character name
        // keeps only its first 30.
        base.addDataItem(14, pacienteId);
        base.addDataEspaco(3);
        base.addDataItem(30, pacienteNome);
        base.addDataEspaco(1);
        base.addDataItem(10, pacienteNascimento == null ? "" : Funcoes.formataData("MM/dd/yyyy", pacienteNascimento));
        base.addDataEspaco(1);
        base.addDataItem(1, pacienteSexo.valor);
        base.addDataEspaco(1);
        // Date and time both come from coleta, so both are blank when it is null.
        base.addDataItem(8, coleta == null ? "" : Funcoes.formataData("MM/dd/yy", coleta));
        base.addDataEspaco(1);
        base.addDataItem(4, coleta == null ? "" : Funcoes.formataData("HHmm", coleta));
        base.addDataEspaco(1);
        base.addDataItem(6, "");
        base.addDataEspaco(1);
        base.addDataItem(6, "");
        base.addDataEspaco(1);
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        // The numbers are written back to back in three columns each, with no separator. With an
        // empty list, the two terminators follow each other directly. Padded text longer than
        // three characters keeps only its first three.
        for (int chemistryNumber : chemistryNumbers)
        {
            base.addDataItem(3, StringUtil.preencheString(String.valueOf(chemistryNumber), 3, '0', 1));
        }
        base.addDataItem(2, AbstractInterfaceamento.LINE);
        return base.getTextoMensagem(mt);
    }

    public char getMt()
    {
        return mt;
    }

    public Tipos getTipo()
    {
        return tipo;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[Sid: " + sid + "; chemistryNumbers: " +
                StringUtil.implode(chemistryNumbers, ", ") + "]";
    }
}
