/*
 * Registers patients and exam charges in the Sigh database through a variant of its stored
 * functions. Each call builds a SELECT that invokes a function whose name ends with the
 * NomeIntegracao value read from the xml, then reads the single aliased column that comes back.
 * Patient registration returns the record string, or a value that getRegistroErro gets from the
 * failure message. Exam insertion returns a positive launch id; it turns non-positive codes into
 * messages using the table filled in the constructor. Both methods take a statement from
 * ConexaoIntegracaoHospitalServidor and, when debug is set, print diagnostics to standard output.
 */
package evtevex.integracaohospitais.sistemas.sigh;

import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class IntegracaoHospitalSigh3 extends IntegracaoHospitalSigh{

    /**
     * Maps the non-positive codes returned by f_insere_exame_ to readable messages, and 0 and -1
     * share the same text. Any code not in this table, such as -31, gets the generic
     * unknown-message text in insereExamePaciente.
     */
    private Map<Integer, String> erros = new HashMap();

    public IntegracaoHospitalSigh3(String xml, String parametroFiliaisIntegracaoHospital) {
        // The superclass constructor runs first, and only then is the code table filled.
        super(xml, parametroFiliaisIntegracaoHospital);
        erros.put(0, "O SISTEMA SIGH NÃO RETORNOU DETALHES SOBRE A EXCEÇÃO OCORRIDA");
        erros.put(-1, "O SISTEMA SIGH NÃO RETORNOU DETALHES SOBRE A EXCEÇÃO OCORRIDA");
        erros.put(-2, "REGISTRO DO PACIENTE INVÁLIDO");
        erros.put(-3, "REGISTRO DO PACIENTE NÃO INFORMADO");
        erros.put(-4, "CÓDIGO DO PROCEDIMENTO INVÁLIDO");
        erros.put(-5, "QUANTIDADE INVÁLIDA");
        erros.put(-6, "CÓDIGO DO CONVÊNIO NÃO INFORMADO");
        erros.put(-7, "CÓDIGO DO CONVÊNIO INVÁLIDO");
        erros.put(-8, "CÓDIGO DA CATEGORIA NÃO INFORMADO");
        erros.put(-9, "CÓDIGO DA CATEGORIA INVÁLIDO");
        erros.put(-10, "CÓDIGO DO CONVÊNIO E CÓDIGO DA CATEGORIA SEM RELACIONAMENTO");
        erros.put(-11, "SETOR/POSTO INVÁLIDO");
        erros.put(-12, "TIPO DE ATENDIMENTO NÃO INFORMADO");
        erros.put(-13, "TIPO DE ATENDIMENTO INVÁLIDO");
        erros.put(-14, "NÃO HÁ ATENDIMENTO DO TIPO \"INT\" ABERTO PARA ESTE PACIENTE");
        erros.put(-15, "O PACIENTE DESTE ATENDIMENTO JÁ RECEBEU ALTA");
        erros.put(-16, "ESTA CONTA ESTÁ FECHADA");
        erros.put(-17, "ESTA CONTA ESTÁ BLOQUEADA");
        erros.put(-18, "O PROCEDIMENTO LANÇADO JÁ HAVIA SIDO LANÇADO ANTERIORMENTE NA CONTA DESTE PACIENTE");
        erros.put(-19, "O NÚMERO DA GUIA NÃO PODE EXCEDER 16 CARACTERES");
        erros.put(-20, "TIPO DE ATENDIMENTO NÃO PERMITIDO NA CATEGORIA");
        erros.put(-21, "PACIENTE EM ÓBITO");
        erros.put(-22, "O CÓDIGO DO CBO SOLICITANTE NÃO FOI ENCONTRADO");
        erros.put(-23, "O CÓDIGO DO CBO SOLICITANTE NÃO FOI INFORMADO");
        erros.put(-24, "O TIPO DE PROCEDIMENTO NÃO FOI ENCONTRADO");
        erros.put(-25, "O TIPO DE PROCEDIMENTO NÃO FOI INFORMADO");
        erros.put(-26, "A SALA DE ATENDIMENTO NÃO FOI ENCONTRADA");
        erros.put(-27, "A SALA DE ATENDIMENTO NÃO FOI INFORMADA");
        erros.put(-28, "A SITUAÇÃO DE ATENDIMENTO NÃO FOI ENCONTRADA");
        erros.put(-29, "A SITUAÇÃO DE ATENDIMENTO NÃO FOI INFORMADA");
        erros.put(-30, "O PRESTADOR CONFIGURADO PARA LANÇAMENTOS NÃO POSSUI CBO CADASTRADO");
    }

    /**
     * The argument order must match the stored function's parameters: name, sex, birth date,
     * marital status, convenio, category, enrolment validity, enrolment, CPF, RG and mother's
     * name. A missing optional value is written as an unquoted SQL null, not as quoted text. The
     * name is not checked for null, so a null name fails with an exception here.
     */
    private String montaSqlInserePacienteSigh(PacienteSighDTO pacienteSigh) throws Exception {
        // The patient's marital status is mapped to Sigh's numeric code, and a null result becomes
        // a SQL null argument.
        Integer estadoCivilSigh = getEstadoCivilSigh(pacienteSigh.getEstadoCivil());
        StringBuilder buf = new StringBuilder();
        buf.append(" select sigh.f_cadastra_pacientes_").append(StringUtil.getValor(xml, "NomeIntegracao", true));
        // The name is upper-cased and cut to 200 characters, and sex is cut to its first
        // character.
        buf.append(" (").append(getTextoSql(substring(pacienteSigh.getNome().toUpperCase(), 200)));
        buf.append(" ,").append(pacienteSigh.getSexo() == null ? "null" : getTextoSql(substring(pacienteSigh.getSexo(), 1)));
        buf.append(" ,").append(pacienteSigh.getDataNascimento() == null ? "null" : getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", pacienteSigh.getDataNascimento())));
        buf.append(" ,").append(estadoCivilSigh == null ? "null" : getTextoSql(estadoCivilSigh.toString()));
        buf.append(" ,").append(pacienteSigh.getCodConvenio() == null ? "null" : getTextoSql(pacienteSigh.getCodConvenio()));
        buf.append(" ,").append(pacienteSigh.getCodCategoria() == null ? "null" : getTextoSql(pacienteSigh.getCodCategoria()));
        buf.append(" ,").append(pacienteSigh.getValidadeMatricula() == null ? "null" : getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", pacienteSigh.getValidadeMatricula())));
        buf.append(" ,").append(pacienteSigh.getMatricula() == null ? "null" : getTextoSql(pacienteSigh.getMatricula()));
        buf.append(" ,").append(pacienteSigh.getCpf() == null ? "null" : getTextoSql(pacienteSigh.getCpf()));
        buf.append(" ,").append(pacienteSigh.getRg() == null ? "null" : getTextoSql(pacienteSigh.getRg()));
        buf.append(" ,").append(pacienteSigh.getNomeMae() == null ? "null" : getTextoSql(pacienteSigh.getNomeMae()));
        // The alias registro is the column that inserePacienteSigh reads.
        buf.append(") as registro ");
        return buf.toString();
    }

    @Override
    public String inserePacienteSigh(PacienteSighDTO pacienteSigh, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
        // The statement is taken outside the try block, so a failure to get it skips the
        // record-recovery path below.
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, montaSqlInserePacienteSigh(pacienteSigh));
            // An empty result throws here, and the catch below still handles it, so it also goes
            // through getRegistroErro.
            if (!rs.next()) {
                throw new Exception("Não foi possível cadastrar o paciente \"" + pacienteSigh.getNome() + "\" no Sigh.");
            }
            return rs.getString("registro");
        } catch (Exception e) {
            if (debug) {
                System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                e.printStackTrace();
            }
            // On any failure, the message is passed to getRegistroErro. A non-empty value is
            // returned as if registration had succeeded, and otherwise the original exception is
            // rethrown.
            String registro = getRegistroErro(e.getMessage());
            if(!Funcoes.textoVazio(registro)){
                return registro;
            }
            throw e;
        }
    }

    @Override
    public Integer insereExamePaciente(ExamePacienteSighDTO examePacienteSigh, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
        // An outpatient exam marked to be generated externally is changed to EXT on the caller's
        // DTO itself. The SQL and the error messages then show EXT. The comparison ignores case,
        // and a null tipoAtendimento throws.
        if(examePacienteSigh.getTipoAtendimento().equalsIgnoreCase("AMB") && examePacienteSigh.isGerarExterno()){
            examePacienteSigh.setTipoAtendimento("EXT");
        }
        if(debug){
            // The SQL is built once for this printout and again for the query, so both texts come
            // from the same DTO state.
            System.out.println(getSqlInsereExamePaciente(examePacienteSigh));
        }
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = null;
            try{
                rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, getSqlInsereExamePaciente(examePacienteSigh));
            }
            catch(Exception e){
                if(debug){
                    System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                    e.printStackTrace();
                }
                // Only this exact not-null message on cod_categoria is turned into a message
                // naming the Evtevex convenio code. Every other database error is rethrown as it
                // is.
                if (e.getMessage().equalsIgnoreCase("ERROR: null value in column \"cod_categoria\" violates not-null constraint")) {
                    throw new Exception("A categoria do convênio \"" + examePacienteSigh.getCodigoConvenioEvtevex() + "\" esta incorreta. Não é possível inserir o exame no Sigh.");
                }
                throw e;
            }
            if (!rs.next()) {
                throw new Exception("Nenhum id retornado.");
            }
            // A value of zero or less is an error code, not an id. For example, -16 becomes "ESTA
            // CONTA ESTÁ FECHADA" followed by the patient, procedure, category, convenio, sector,
            // service type and newborn flag.
            int idLancamentoExame = rs.getInt("idLancamentoExame");
            if(debug){
                System.out.println("Id retornado = " + idLancamentoExame);
            }
            if(idLancamentoExame <= 0){
                if(erros.containsKey(idLancamentoExame)){
                    StringBuilder msg = new StringBuilder(erros.get(idLancamentoExame));
                    msg.append(" Reg. Pac. = ").append(examePacienteSigh.getCodigoPaciente()).append(" Cód. Proc. = ").append(examePacienteSigh.getCodigoProcedimento()).append(" Cód. Cat. = ").append(examePacienteSigh.getCodigoCategoria()).append(" Cód. Conv. = ").append(examePacienteSigh.getCodigoConvenio()).append(" Cód. Setor = ").append(examePacienteSigh.getCodigoSetor()).append(" Tipo Atend. = ").append(examePacienteSigh.getTipoAtendimento()).append(" Recém Nasc. = ").append(examePacienteSigh.isRecemNascido());
                    throw new Exception(msg.toString());
                }
                // Unlike the known-code message, this one reports the Evtevex convenio code
                // instead of the Sigh one.
                throw new Exception("Mensagem desconhecida retornada pelo Sigh. Reg. Pac. = " + examePacienteSigh.getCodigoPaciente() + " Cód. Proc. = " + examePacienteSigh.getCodigoProcedimento() + " Cód. Cat. = " + examePacienteSigh.getCodigoCategoria() + " Cód. Conv. = " + examePacienteSigh.getCodigoConvenioEvtevex() + " Cód. Setor = " + examePacienteSigh.getCodigoSetor() + " Tipo Atend. = " + examePacienteSigh.getTipoAtendimento() + " Recém Nasc. = " + examePacienteSigh.isRecemNascido());
            }
            return rs.getInt("idLancamentoExame");
        } catch (Exception e) {
            if(debug){
                System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                e.printStackTrace();
            }
            throw e;
        }
    }

    /**
     * The argument order must match the stored function. Patient, procedure, category and convenio
     * codes are appended without quotes, as numbers. Empty optional text fields become SQL null,
     * and the guia is always quoted. The newborn flag is appended as the text true or false.
     */
    private StringBuilder getSqlInsereExamePaciente(ExamePacienteSighDTO examePacienteSigh) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select sigh.f_insere_exame_").append(StringUtil.getValor(xml, "NomeIntegracao", true)).append("(");
        buf.append(examePacienteSigh.getCodigoPaciente());
        buf.append(" ,").append(examePacienteSigh.getCodigoProcedimento());
        // The quantity goes through Funcoes.limpaDecimal before it is placed in the SQL.
        buf.append(" ,").append(Funcoes.limpaDecimal(examePacienteSigh.getQuantidadeExames()));
        buf.append(" ,").append(examePacienteSigh.getCodigoCategoria());
        buf.append(" ,").append(examePacienteSigh.getCodigoConvenio());
        buf.append(" ,").append(Funcoes.textoVazio(examePacienteSigh.getCodigoSetor()) ? "null" : getTextoSql(examePacienteSigh.getCodigoSetor()));
        buf.append(" ,").append(getTextoSql(examePacienteSigh.getTipoAtendimento()));
        buf.append(" ,").append(examePacienteSigh.isRecemNascido());
        buf.append(" ,").append(Funcoes.textoVazio(examePacienteSigh.getCodPrescricao()) ? "null" : getTextoSql(examePacienteSigh.getCodPrescricao()));
        buf.append(" ,").append(getTextoSql(examePacienteSigh.getGuia()));
        buf.append(" ,").append(Funcoes.textoVazio(examePacienteSigh.getCodigoSolicitante()) ? "null" : "" + getTextoSql(examePacienteSigh.getCodigoSolicitante()) + "");
        // The issue date is sent date-only as yyyy-MM-dd, unlike the patient dates, which include
        // the time.
        buf.append(" ,").append(examePacienteSigh.getDataEmissao() == null ? "null" : getTextoSql(Funcoes.formataData("yyyy-MM-dd", examePacienteSigh.getDataEmissao())));
        // The fixed text EXAME is always passed as this argument, whatever the DTO holds.
        buf.append(" , ").append(getTextoSql("EXAME"));
        buf.append(" ,").append(Funcoes.textoVazio(examePacienteSigh.getCodigoSalaAtendimento()) ? "null" : getTextoSql(examePacienteSigh.getCodigoSalaAtendimento()));
        buf.append(" ,").append(Funcoes.textoVazio(examePacienteSigh.getCodigoSituacaoAtendimento()) ? "null" : getTextoSql(examePacienteSigh.getCodigoSituacaoAtendimento()));
        // The alias idLancamentoExame is the column that insereExamePaciente reads.
        buf.append(") as idLancamentoExame ");
        return buf;
    }

}
