package evtevex.integracaohospitais.sistemas.sigh;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.Statement;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {

    protected String xml;
    /**
     * Fixed at class load by the presence of debug.evtevex in the user's home directory. Changing it
     * needs a restart.
     */
    protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");

    /**
     * Launches one exam of a requisition into Sigh and records the returned id on the exam row.
     * Returns false when the exam row is not found or no id is obtained. Exceptions raised inside
     * the try are caught below and added to errosEncontrados under a generic message, with the
     * specific text kept only in the cause.
     */
    public boolean insereExamePaciente(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select pac.pac_codigoapoiado as codigoPacienteSigh ");
        buf.append("       ,req.req_integracaohospital as xmlRequisicao ");
        buf.append("       ,con.con_integracaohospital as xmlConvenio ");
        buf.append("       ,emc.emc_xmlintegrahospital as xmlExame ");
        buf.append("       ,req.con_codigo as codigoConvenio ");
        buf.append("       ,pac.pac_cpf as cpfPaciente ");
        buf.append("       ,pac.pac_rg as rgPaciente ");
        buf.append("       ,pac.pac_codigo as codigoPaciente ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_sexo as sexoPaciente ");
        buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
        buf.append("       ,pac.pac_mae as nomeMaePaciente ");
        buf.append("       ,pac.pac_estcivil as estadoCivilPaciente ");
        buf.append("       ,COALESCE(req.req_neonato, false) as recemNascido ");
        buf.append("       ,exr.exr_integracaohospital as xmlIntegracao ");
        buf.append("       ,req.req_guia as guia ");
        buf.append("       ,con.con_codigo as codigoConvenio ");
        buf.append("       ,con.con_fantasia as fantasiaConvenio ");
        buf.append("       ,req.req_validadecarteira  as validadeCarteira ");
        buf.append("       ,req.req_matricula  as matricula ");
        buf.append("       ,exr.exr_data as dataEmissao ");
        buf.append("       ,req.med_crm as crm ");
        buf.append("       ,req.med_conselho as conselho ");
        buf.append("       ,req.med_uf as uf");
        buf.append("   from requisicao req ");
        buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append("  where req.fil_codigo = ").append(getTextoSql(codigoFilial));
        buf.append("    and req.req_codigo = ").append(getTextoSql(codigoRequisicao));
        buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
        buf.append("    and exr.mco_codigo = ").append(getTextoSql(codigoMaterial));
        if (debug) {
            System.out.println("SQL insereexamepaciente:\n" + buf.toString());
        }
        String codCategoria;
        String tipo;
        String codConvenio;
        String codPrescricao;
        String idSetor;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            if (!rs.next()) {
                return false;
            }
            String xmlExame = rs.getString("xmlExame");
            Integer codigoPacienteEvtevex = rs.getInt("codigoPaciente");
            String xmlIntegracao = rs.getString("xmlIntegracao");
            String guiaRequisicao = rs.getString("guia");
            // A numeric "id" in the stored integration xml marks the exam as already launched in
            // Sigh. It is written at the end of this method, and returning true here keeps a
            // second call from launching the same exam twice.
            if ((xmlIntegracao != null) && (!Funcoes.textoVazio(xmlIntegracao))) {
                String valor = StringUtil.getValor(xmlIntegracao, "id", true);
                if ((valor != null) && (!Funcoes.textoVazio(valor)) && (Funcoes.isNumeric(valor))) {
                    if (debug) {
                        System.out.println("O exame já foi lançado. O processo de inserção não prosseguirá.");
                    }
                    return true;
                }
            }
            if (debug) {
                System.out.println("O exame não foi lançado. Continuando o processo de inserção.");
            }
            String auxXml = null;
            String codExame = null;
            // Without an xmlexamehospital tag the whole column value is taken as the Sigh exam
            // code. With it, codExa is used, falling back to Codigo.
            if (xmlExame == null) {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Exame \"" + codigoExame + "\" não configurado para o Sigh.", null, null));
            } else if (Funcoes.textoVazio(StringUtil.getValor(xmlExame, "xmlexamehospital", true))) {
                codExame = xmlExame;
            } else {
                auxXml = StringUtil.getValor(xmlExame, "xmlexamehospital", true);
                codExame = StringUtil.getValor(auxXml, "codExa", true);
                if (Funcoes.textoVazio(codExame)) {
                    codExame = StringUtil.getValor(auxXml, "Codigo", true);
                }
            }
            codCategoria = null;
            tipo = null;
            codConvenio = null;
            codPrescricao = null;
            idSetor = null;
            // The agreement configuration is required even when the requisition xml supplies the
            // agreement, because the outpatient flag, room and situation are read only from it.
            if (Funcoes.textoVazio(rs.getString("xmlConvenio"))) {
                throw new Exception("O convênio " + rs.getString("codigoConvenio") + " \"" + rs.getString("fantasiaConvenio") + "\" não está configurado.");
            }
            String aux = StringUtil.getValor(rs.getString("xmlConvenio"), "ambulatorial", true);
            // Only the exact text "true", in any case, enables external generation. Absent or any
            // other value means false.
            boolean gerarExterno = (aux != null) && (!Funcoes.textoVazio(aux)) ? aux.equalsIgnoreCase("true") : false;
            String salaAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"), "salaDeAtendimento", true);
            String situacaoAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"), "situacaoAtendimento", true);
            // Requisitions imported from the hospital carry their own type, agreement, category,
            // prescription and sector. Otherwise the exam is sent as type EXT with the agreement
            // mapping from the configuration, and prescription and sector stay null.
            if ((rs.getString("xmlRequisicao") != null) && (!Funcoes.textoVazio(rs.getString("xmlRequisicao")))) {
                tipo = StringUtil.getValor(rs.getString("xmlRequisicao"), "tipo", true);
                codConvenio = StringUtil.getValor(rs.getString("xmlRequisicao"), "convenio", true);
                codCategoria = StringUtil.getValor(rs.getString("xmlRequisicao"), "categoria", true);
                codPrescricao = StringUtil.getValor(rs.getString("xmlRequisicao"), "codigo", true);
                idSetor = StringUtil.getValor(rs.getString("xmlRequisicao"), "setor", true);
                if (Funcoes.textoVazio(codConvenio)) {
                    throw new Exception("Convênio (Sigh) não foi armazenado corretamente na importação da requisição.");
                }
                if (Funcoes.textoVazio(codCategoria)) {
                    throw new Exception("Categoria (Sigh) não foi armazenado corretamente na importação da requisição.");
                }
                if (Funcoes.textoVazio(tipo)) {
                    throw new Exception("Tipo de Atendimento (Sigh) não foi armazenado corretamente na importação da requisição.");
                }
            } else {
                tipo = "EXT";
                codConvenio = StringUtil.getValor(rs.getString("xmlConvenio"), "codigo", true);
                codCategoria = StringUtil.getValor(rs.getString("xmlConvenio"), "categoria", true);
                if (Funcoes.textoVazio(codConvenio)) {
                    throw new Exception("O código do convênio (sigh) não foi configurado para o convênio. Cód. Conv. = " + rs.getString("codigoConvenio") + ".");
                }
                if (Funcoes.textoVazio(codCategoria)) {
                    throw new Exception("O código da categoria (sigh) não foi configurado para o convênio. Cód. Conv. = " + rs.getString("codigoConvenio") + ".");
                }
            }
            if (Funcoes.textoVazio(codExame)) {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Exame \"" + codExame + "\" não configurado para o Sigh.", null, null));
            }
            // The patient is searched for, and created if not found, only while no Sigh code is
            // stored. Saving the code in pac_codigoapoiado lets later exams of the same patient
            // skip both steps.
            String codPaciente = rs.getString("codigoPacienteSigh");
            if ((codPaciente == null) || (Funcoes.textoVazio(codPaciente))) {
                codPaciente = getCodigoPacienteSigh(rs.getString("cpfPaciente"), rs.getString("rgPaciente"), rs.getString("nomePaciente"), rs.getString("nomeMaePaciente"), rs.getDate("dataNascimentoPaciente"), rs.getBoolean("recemNascido"));
                if (debug) {
                    System.out.println("Código pac - pesquisa = " + codPaciente + ". CPF = " + rs.getString("cpfPaciente") + " RG = " + rs.getString("rgPaciente") + " Nome = " + rs.getString("nomePaciente") + " Mãe = " + rs.getString("nomeMaePaciente") + " Dt. Nasc. = " + rs.getDate("dataNascimentoPaciente") + " Neonato? " + (rs.getBoolean("recemNascido") ? "Sim" : "Não"));
                }
                if ((codPaciente == null) || (Funcoes.textoVazio(codPaciente))) {
                    PacienteSighDTO pacienteSigh = new PacienteSighDTO();
                    pacienteSigh.setNome(rs.getString("nomePaciente"));
                    pacienteSigh.setSexo(rs.getString("sexoPaciente"));
                    pacienteSigh.setDataNascimento(rs.getDate("dataNascimentoPaciente"));
                    pacienteSigh.setEstadoCivil(rs.getString("estadoCivilPaciente"));
                    pacienteSigh.setCodConvenio(codConvenio);
                    pacienteSigh.setCodCategoria(codCategoria);
                    pacienteSigh.setValidadeMatricula(rs.getDate("validadeCarteira"));
                    pacienteSigh.setMatricula(rs.getString("matricula"));
                    pacienteSigh.setCpf(rs.getString("cpfPaciente"));
                    pacienteSigh.setRg(rs.getString("rgPaciente"));
                    pacienteSigh.setNomeMae(rs.getString("nomeMaePaciente"));
                    codPaciente = inserePacienteSigh(pacienteSigh, errosEncontrados);
                    if (debug) {
                        System.out.println("Código pac - insert = " + codPaciente);
                    }
                }
                if (debug) {
                    if (codPaciente != null) {
                        System.out.println("Associando código do paciente -> evtevex = " + codigoPacienteEvtevex + ", sigh = " + codPaciente + ".");
                    } else {
                        System.out.println("O paciente não será associado.");
                    }
                }
                if (codPaciente != null) {
                    buf.setLength(0);
                    buf.append(" update paciente ");
                    buf.append("    set pac_codigoapoiado = ").append(getTextoSql(codPaciente));
                    buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
                    buf.append("    and pac_codigo = ").append(codigoPacienteEvtevex);
                    Statement stAux = ConexaoTemporaria.getStatement();
                    try {
                        // A failure to store the association is recorded, but the launch still
                        // proceeds with the code just obtained.
                        int qtde = ConexaoTemporaria.executeUpdate(stAux, buf);
                        if (qtde == 0) {
                            throw new Exception("Não foi possível atualizar o paciente com o código do Sigh.\n" + buf.toString());
                        }
                    } catch (Exception e) {
                        if (debug) {
                            System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                            e.printStackTrace();
                        }
                        errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
                    } finally {
                        ConexaoTemporaria.fecharStatement(stAux);
                    }
                }
            }
            ExamePacienteSighDTO examePacienteSigh = new ExamePacienteSighDTO();
            // Codes must be numeric strings. A missing or non-numeric patient, exam, category or
            // agreement code makes parseInt throw, so the error list gets both the specific
            // message added earlier and the generic one from the catch.
            examePacienteSigh.setCodigoPaciente(Integer.parseInt(codPaciente));
            examePacienteSigh.setCodigoProcedimento(Integer.parseInt(codExame));
            // Each call launches exactly one unit of the procedure.
            examePacienteSigh.setQuantidadeExames(1.0D);
            examePacienteSigh.setCodigoCategoria(Integer.parseInt(codCategoria));
            examePacienteSigh.setCodigoConvenio(Integer.parseInt(codConvenio));
            examePacienteSigh.setCodigoSetor(idSetor);
            examePacienteSigh.setTipoAtendimento(tipo);
            examePacienteSigh.setCodigoConvenioEvtevex(rs.getString("codigoConvenio"));
            examePacienteSigh.setRecemNascido(rs.getBoolean("recemNascido"));
            examePacienteSigh.setGerarExterno(gerarExterno);
            examePacienteSigh.setCodPrescricao(codPrescricao);
            examePacienteSigh.setGuia(guiaRequisicao);
            examePacienteSigh.setDataEmissao(rs.getDate("dataEmissao"));
            examePacienteSigh.setCodigoSolicitante(getCodigoPrestador(rs.getString("crm"), rs.getString("conselho"), rs.getString("uf")));
            examePacienteSigh.setCodigoSalaAtendimento(salaAtendimento);
            examePacienteSigh.setCodigoSituacaoAtendimento(situacaoAtendimento);
            Integer id = insereExamePaciente(examePacienteSigh, errosEncontrados);
            if (debug) {
                System.out.println("O exame foi lançado na conta. ID = " + id);
            }
            // 0 is the overload's signal that nothing was launched.
            if ((null == id) || (id == 0)) {
                return false;
            }
            // The two updates below must run in this order. The first strips any earlier wrapper
            // for this protocol so the second does not nest it. With protocol name N and a stored
            // "<xmlexareqhosp><protocolo>N</protocolo><x>1</x></xmlexareqhosp>", the first leaves
            // "<x>1</x>". The second, with id 57, gives
            // "<xmlexareqhosp><protocolo>N</protocolo><x>1</x><id>57</id></xmlexareqhosp>".
            String tagInicio = "<xmlexareqhosp>";
            tagInicio = tagInicio + "<protocolo>" + getNomeIntegracaoHospital() + "</" + "protocolo" + ">";
            String tagFim = "</xmlexareqhosp>";
            buf.setLength(0);
            buf.append(" update examerequisicao ");
            buf.append("    set exr_integracaohospital = replace(replace(exr_integracaohospital, '" + tagInicio + "', ''), '" + tagFim + "', '') ");
            buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
            buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
            buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
            buf.append("    and mco_codigo = ").append(getTextoSql(codigoMaterial));
            int qtde = ConexaoTemporaria.executeUpdate(st, buf);
            if (qtde == 0) {
                // Zero rows here is recorded but not fatal; the second update decides the result.
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Não foi possível limpar o xml anterior ao inserir ID. Exame não localizado.", null, null));
            }
            buf.setLength(0);
            buf.append(" update examerequisicao ");
            // COALESCE keeps a null column from turning the whole concatenation into null.
            buf.append("    set exr_integracaohospital = '" + tagInicio + "' || COALESCE(exr_integracaohospital, '') || ").append("'<id>" + id + "</" + "id" + ">" + tagFim + "' ");
            buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
            buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
            buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
            buf.append("    and mco_codigo = ").append(getTextoSql(codigoMaterial));
            qtde = ConexaoTemporaria.executeUpdate(st, buf);
            if (qtde == 0) {
                if (debug) {
                    System.out.println("NÃO FOI POSSÍVEL INSERIR o Id do exame");
                }
                return false;
            }
            if (debug) {
                System.out.println("Id do exame atualizado");
            }
            return true;
        } catch (Exception e) {
            if (debug) {
                System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                e.printStackTrace();
            }
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, "Não foi possível inserir o exame " + codigoExame + " ,da requisição " + codigoRequisicao, null, null));
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return false;
    }

    /**
     * Calls the hospital-server function whose name ends with NomeIntegracao from this instance's
     * xml and returns the launch id, or 0 on every failure path, with the reason added to
     * errosEncontrados. The DTO passed in may have its attendance type changed.
     */
    public Integer insereExamePaciente(ExamePacienteSighDTO examePacienteSigh, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
        // Outpatient attendances configured for external generation are sent as EXT. This changes
        // the caller's DTO.
        if ((examePacienteSigh.getTipoAtendimento().equalsIgnoreCase("AMB")) && (examePacienteSigh.isGerarExterno())) {
            examePacienteSigh.setTipoAtendimento("EXT");
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" select sigh.f_insere_exame_").append(StringUtil.getValor(xml, "NomeIntegracao", true)).append("(");
        buf.append(examePacienteSigh.getCodigoPaciente());
        buf.append(" ,").append(examePacienteSigh.getCodigoProcedimento());
        buf.append(" ,").append(Funcoes.limpaDecimal(examePacienteSigh.getQuantidadeExames()));
        buf.append(" ,").append(examePacienteSigh.getCodigoCategoria());
        buf.append(" ,").append(examePacienteSigh.getCodigoConvenio());
        // A blank sector becomes SQL null. Otherwise it must parse as a long after trimming, or
        // NumberFormatException escapes this method before the statement is opened.
        buf.append(" ,").append(Funcoes.textoVazio(examePacienteSigh.getCodigoSetor()) ? "null" : String.valueOf(Long.parseLong(examePacienteSigh.getCodigoSetor().trim())));
        buf.append(" ,").append(getTextoSql(examePacienteSigh.getTipoAtendimento()));
        buf.append(" ,").append(examePacienteSigh.isRecemNascido());
        // Prescription and guide are appended only when present, so the function receives between
        // 8 and 10 arguments.
        if (!Funcoes.textoVazio(examePacienteSigh.getCodPrescricao())) {
            buf.append(" ,").append(Long.parseLong(examePacienteSigh.getCodPrescricao().trim()));
        }
        if (!Funcoes.textoVazio(examePacienteSigh.getGuia())) {
            buf.append(" ,").append(getTextoSql(examePacienteSigh.getGuia())).append(" ");
        }
        buf.append(") as idLancamentoExame ");
        if (debug) {
            System.out.println(buf.toString());
        }
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = null;
            try {
                rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
            } catch (Exception e) {
                if (debug) {
                    System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                    errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
                }
                // Only this exact message text is turned into the friendlier category message. Any
                // other failure is recorded as the raw message.
                if (e.getMessage().equalsIgnoreCase("ERROR: null value in column \"cod_categoria\" violates not-null constraint")) {
                    errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, "A categoria do convênio \"" + examePacienteSigh.getCodigoConvenioEvtevex() + "\" está incorreta. Não é possível inserir o exame no Sigh.", null, null));
                } else {
                    errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
                }
            }
            // rs stays null when the query failed above, which lands in the "no id" branch.
            if ((rs != null) && (rs.next())) {
                int idLancamentoExame = rs.getInt("idLancamentoExame");
                if (debug) {
                    System.out.println("Id retornado = " + idLancamentoExame);
                }
                // The function returns 0 when it finds no attendance to attach the exam to.
                if (idLancamentoExame != 0) {
                    return rs.getInt("idLancamentoExame");
                }
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "O atendimento de INTERNAÇÃO não existe no Sigh. Reg. Pac. = " + examePacienteSigh.getCodigoPaciente() + " Cód. Proc. = " + examePacienteSigh.getCodigoProcedimento() + " Cód. Cat. = " + examePacienteSigh.getCodigoCategoria() + " Cód. Conv. = " + examePacienteSigh.getCodigoConvenio() + " Cód. Setor = " + examePacienteSigh.getCodigoSetor() + " Tipo Atend. = " + examePacienteSigh.getTipoAtendimento() + " Recém Nasc. = " + examePacienteSigh.isRecemNascido(), null, null));
            } else {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Nenhum id retornado.", null, null));
            }
        } catch (Exception e) {
            if (debug) {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
            }
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
        }
        return Integer.valueOf(0);
    }
}
