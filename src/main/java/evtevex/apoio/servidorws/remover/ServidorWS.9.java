package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLUtil;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServidorWS implements IServidorWS {

    private Conexao conexao = null;
    private Logger logger;

    private String getPacientes(String chave, String versao) {

        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        logger.log(Level.INFO, "Obtendo pacientes para o convenio " + convenio + " na filial " + filial);

        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        try {
            buf.append(getOperacao(st, st2, filial, convenio, "paciente"));

            String[] pacientes = StringUtil.getValores(buf.toString(), "paciente");
            buf.delete(0, buf.length());
            buf.append("select pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
            buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
            buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
            buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
            buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
            buf.append("pac_dum, cid_codigo, pac_fax, pac_celular, ");
            buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
            buf.append("pac_endereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
            buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
            buf.append("pac_mae, pac_pai, pac_maladireta, pac_senhaweb, pac_codigoapoiado ");
            buf.append("from paciente ");
            buf.append("where fil_codigo = ");
            buf.append(filial);
            buf.append(" and pac_codigoapoiado is not null and pac_codigo = ?");
            PreparedStatement pst = conexao.getPreparedStatement(buf.toString());

            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "pacientes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");

            for (String s : pacientes) {
                String codigo = StringUtil.getValor(s, "codigo");
                if (Funcoes.isNumeric(codigo)) {

                    pst.setLong(1, Long.parseLong(codigo));
                    ResultSet rs = conexao.executeQuery(pst);

                    if (versao.equalsIgnoreCase("1.0")) {
                        if (rs.next()) {
                            xml.abrir("paciente");
                            xml.escrever("xml", XMLUtil.criaXML("paciente", new Registro(rs), new String[]{"pac_codigo"}));
                            xml.fechar("paciente");
                        }
                    } else {
                        // versao 1.1 e superiores...
                        xml.abrir("paciente");
                        if (rs.next()) {
                            xml.escrever("codigoEvtevex", rs.getString("pac_codigo"));
                            xml.escrever("bairro", rs.getString("bai_codigo"));
                            xml.escrever("nome", rs.getString("pac_nome"));
                            xml.escrever("sexo", rs.getString("pac_sexo"));
                            xml.escrever("dataNascimento", Funcoes.formataData("MM/dd/yyyy", rs.getDate("pac_datanasc")));
                            xml.escrever("vip", rs.getString("pac_vip").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("grupoSangue", rs.getString("pac_grpsangue"));
                            xml.escrever("fatorRH", rs.getString("pac_fatorrh"));
                            xml.escrever("fatorDU", rs.getString("pac_fatordu"));
                            xml.escrever("cor", rs.getString("pac_cor"));
                            xml.escrever("observacao", rs.getString("pac_observ"));
                            xml.escrever("dadosClinicos", rs.getString("pac_dadoclinico"));
                            xml.escrever("peso", rs.getString("pac_peso"));
                            xml.escrever("altura", rs.getString("pac_altura"));
                            xml.escrever("matriculaConvenio", rs.getString("pac_matricconv"));
                            xml.escrever("titularConvenio", rs.getString("pac_titularconv"));
                            xml.escrever("profissao", rs.getString("pac_profissao"));
                            xml.escrever("fumante", rs.getString("pac_fumante").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("diabetico", rs.getString("pac_diabetico").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("rg", rs.getString("pac_rg"));
                            xml.escrever("cpf", rs.getString("pac_cpf"));
                            xml.escrever("estadoCivil", rs.getString("pac_estcivil"));
                            xml.escrever("numeroFilhos", rs.getString("pac_numfilho"));
                            xml.escrever("dum", Funcoes.formataData("MM/dd/yyyy", rs.getDate("pac_dum")));
                            xml.escrever("cidade", rs.getString("cid_codigo"));
                            xml.escrever("fax", rs.getString("pac_fax"));
                            xml.escrever("celular", rs.getString("pac_celular"));
                            xml.escrever("foneComercial", rs.getString("pac_fonecomercial"));
                            xml.escrever("fone", rs.getString("pac_fone"));
                            xml.escrever("cep", rs.getString("pac_cep"));
                            xml.escrever("complemento", rs.getString("pac_complemento"));
                            xml.escrever("endereco", rs.getString("pac_endereco"));
                            xml.escrever("numeroEndereco", rs.getString("pac_numeroendereco"));
                            xml.escrever("email", rs.getString("pac_email"));
                            xml.escrever("tipoIdade", rs.getString("pac_anomes"));
                            xml.escrever("idade", rs.getString("pac_idade"));
                            xml.escrever("convenio", rs.getString("con_codigo"));
                            xml.escrever("medicoConselho", rs.getString("med_conselho"));
                            xml.escrever("medicoCrm", rs.getString("med_crm"));
                            xml.escrever("medicoUf", rs.getString("med_uf"));
                            xml.escrever("foneContato", rs.getString("pac_fonecontato"));
                            xml.escrever("nomeContato", rs.getString("pac_nomecontato"));
                            xml.escrever("mae", rs.getString("pac_mae"));
                            xml.escrever("pai", rs.getString("pac_pai"));
                            xml.escrever("malaDireta", rs.getString("pac_maladireta").equalsIgnoreCase("T") ? "true" : "false");
                            xml.escrever("codigoApoio", rs.getString("pac_codigoapoiado"));
                        }
                        xml.fechar("paciente");
                    }
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            conexao.arquivaSQL();
            return montaXmlRetorno(versao, "getPacientes", xml.getXML());

        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e) {
            }
            return "<erro>Erro ao recuperar pacientes.</erro><mensagem>" + ex.getMessage() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st2);
        }
    }

    private String getEtiquetas(String chave, String[] parametros) {

        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String lote = "";
        Statement st = conexao.getStatement();
        Statement st1 = conexao.getStatement();
        Statement st2 = conexao.getStatement();
        Statement st3 = conexao.getStatement();
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("lote")) {
                lote = StringUtil.getValor(s, "valor");
            }
        }
        logger.log(Level.INFO, "Obtendo etiquetas para o convenio " + convenio + " na filial " + filial + " para o lote " + lote);
        try {
            StringBuilder bui = new StringBuilder("select con_apoiosemetiqueta from convenios where fil_codigo = ");
            bui.append(filial).append(" and con_codigo = ").append(convenio);
            ResultSet rs = conexao.executeQuery(st, bui.toString());
            boolean semEtiquetas = false;
            if (rs.next()) {
                semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
            }
            bui.setLength(0);
            bui.append("select req_codigo from loteapoiorequisicao where fil_codigo = ");
            bui.append(filial);
            bui.append(" and con_codigo = ");
            bui.append(convenio);
            bui.append(" and lot_codigo = ?");
            // o lote vem do cliente, por isso vai como parametro da consulta
            PreparedStatement pstLote = conexao.getPreparedStatement(bui.toString());
            pstLote.setLong(1, Long.parseLong(lote.trim()));
            rs = conexao.executeQuery(pstLote);
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");
            xml.abrir("parametro");
            xml.escrever("nome", "requisicoes");
            xml.escrever("tipo", "lista");
            xml.abrir("valor");
            while (rs.next()) {
                if (!semEtiquetas) {
                    xml.abrir("requisicao");
                    xml.escrever("codigoEvtevex", rs.getString("req_codigo"));
                    xml.escrever("etiqueta", StringUtil.textoXML(Impressao.getEtiquetaColetaApoio(filial, rs.getString("req_codigo"), st1, st2, st3, true)));
                    xml.fechar("requisicao");
                } else {
                    Impressao.getEtiquetaColetaApoio(filial, rs.getString("req_codigo"));
                }
            }
            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");
            conexao.arquivaSQL();
            return montaXmlRetorno("1.0", "getEtiquetas", xml.getXML());

        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e) {
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for (StackTraceElement s : ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>Erro ao recuperar etiquetas.</erro><mensagem>" + tmp.toString() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
            conexao.fecharStatement(st2);
            conexao.fecharStatement(st3);
        }
    }

    private String validarExamesLote(String chave, String[] parametros) {
        final String filial = pegaFilialChave(chave);
        final String convenio = pegaConvenioChave(chave);
        String[] exames = null;
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("exames")) {
                exames = StringUtil.getValores(StringUtil.getValor(s, "valor"), "exame");
            }
        }
        logger.log(Level.INFO, "Validando exames para o convenio " + convenio + " na filial " + filial);

        final String sql = "select count(*) as count from examematcoleta where fil_codigo = ? and exa_codigo = ? and mco_codigo = ?";
        PreparedStatement ps = conexao.getPreparedStatement(sql);

        XMLStringBuilder xml = new XMLStringBuilder();

        xml.abrir("parametros");
        xml.abrir("parametro");
        xml.escrever("nome", "exames");
        xml.escrever("tipo", "lista");
        xml.abrir("valor");

        try {
            for (String s : exames) {

                final String exame = StringUtil.getValor(s, "codigoExame");
                final String material = StringUtil.getValor(s, "codigoMaterial");

                ps.clearParameters();
                ps.setInt(1, Integer.parseInt(filial));
                ps.setString(2, exame);
                ps.setInt(3, Integer.parseInt(material));

                xml.abrir("exame");
                xml.escrever("codigoExame", exame);
                xml.escrever("codigoMaterial", material);

                ResultSet rs = null;
                try {
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        if (rs.getInt("count") > 0) {
                            xml.escrever("validado", "true");
                        } else {
                            xml.escrever("validado", "false");
                        }
                    } else {
                        xml.escrever("validado", "false");
                    }
                    xml.fechar("exame");
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }

            }

            xml.fechar("valor");
            xml.fechar("parametro");
            xml.fechar("parametros");

            return montaXmlRetorno("1.0", "validarExames", xml.getXML());

        } catch (Exception ex) {
            try {
                conexao.anulaSQL();
            } catch (Exception e) {
            }
            StringBuilder tmp = new StringBuilder();
            tmp.append(ex.getMessage()).append("\n");
            for (StackTraceElement s : ex.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro>Erro ao Validar Exames.</erro><mensagem>" + tmp.toString() + "</mensagem>";
        }

    }

    @Override
    public String executaComando(String chave, String xml) {
        String operacaoCodif = StringUtil.getValor(xml, "operacao");
        String operacao = StringUtil.converteHtmlParaAcentos(operacaoCodif, true);
        String hash = StringUtil.getValor(xml, "hash");
        String retorno = "";
        String nomeOperacao = StringUtil.getValor(operacao, "nome");
        String chaveParametro = "";
        String versao = StringUtil.getValor(operacao, "versao");

        if (!validaHash(hash, operacaoCodif)) {
            conexao.shutdown();
            return "<erro>Hash incorreto na operação \"" + nomeOperacao + "\"</erro>";
        }
        if (!nomeOperacao.equalsIgnoreCase("getCodigoCliente")
                && !nomeOperacao.equalsIgnoreCase("validaConvenio")
                && !nomeOperacao.equalsIgnoreCase("getModeloRelatorio")
                && !nomeOperacao.equalsIgnoreCase("getImagemSuporte")) {
            if (!validaChave(chave)) {
                conexao.shutdown();
                return "<erro>Chave incorreta na operação \"" + nomeOperacao + "\"</erro>";
            }
        }

        String[] parametros = StringUtil.getValores(StringUtil.getValor(operacao, "parametros"), "parametro");
        boolean primeiraConexao = false;
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("primeiraConexao")) {
                primeiraConexao = StringUtil.getValor(s, "valor").equalsIgnoreCase("true");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("chave")) {
                chaveParametro = StringUtil.getValor(s, "valor");
            }
        }
        if (!Funcoes.textoVazio(chaveParametro)) {
            if (!chaveParametro.equalsIgnoreCase(chave)) {
                conexao.shutdown();
                return "<erro>Chaves incompatíveis na operação \"" + nomeOperacao + "\"</erro>";
            }
        }
        if (nomeOperacao.equalsIgnoreCase("getCodigoCliente")) {
            retorno = getCodigoCliente(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("getFiliais")) {
            retorno = getFiliais(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("validaConvenio")) {
            retorno = validaConvenio(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("getMaiorLoteConvenio")) {
            retorno = getMaiorLoteConvenio(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getMetodos")) {
            retorno = getMetodos(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getMaterialColeta")) {
            retorno = getMaterialColeta(chave, versao, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getListagemExames")) {
            retorno = getListagemExames(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getExame")) {
            retorno = getExame(chave, versao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("enviarPaciente")) {
            retorno = enviarPaciente(chave, versao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("criarLote")) {
            if (versao.equalsIgnoreCase("1.0")) {
                retorno = criarLoteVersao1_0(chave, parametros);
            } else if (versao.equalsIgnoreCase("1.1")) {
                retorno = criarLoteVersao1_1(chave, parametros);
            }

        } else if (nomeOperacao.equalsIgnoreCase("getRequisicao")) {
            retorno = getRequisicao(chave, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("getExameRequisicao")) {
            retorno = getExameRequisicao(chave, versao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("getParametrosGerais")) {
            retorno = getParametrosGerais(operacao);

        } else if (nomeOperacao.equalsIgnoreCase("getMaiorCodigoRequisicaoConvenio")) {
            retorno = getMaiorCodigoRequisicaoConvenio(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getModeloRelatorio")) {
            retorno = getModeloRelatorio();

        } else if (nomeOperacao.equalsIgnoreCase("getMensagens")) {
            retorno = getMensagens(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getImagemSuporte")) {
            retorno = getImagemSuporte();

        } else if (nomeOperacao.equalsIgnoreCase("getCidades")) {
            retorno = getCidades(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getBairros")) {
            retorno = getBairros(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getLayout")) {
            retorno = getLayout(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getMedicos")) {
            retorno = getMedicos(chave, primeiraConexao, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("getMedicamentos")) {
            retorno = getMedicamentos(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getFeriados")) {
            retorno = getFeriados(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getPrazoEntrega")) {
            retorno = getPrazoEntrega(chave, versao, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getSetores")) {
            retorno = getSetores(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getRecipientes")) {
            retorno = getRecipientes(chave, primeiraConexao);

        } else if (nomeOperacao.equalsIgnoreCase("getUsuarios")) {
            retorno = getUsuarios(versao);

        } else if (nomeOperacao.equalsIgnoreCase("getPacientes")) {
            retorno = getPacientes(chave, versao);

        } else if (nomeOperacao.equalsIgnoreCase("getRequisicoes")) {
            retorno = getRequisicoes(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getExamesRequisicao")) {
            retorno = getExamesRequisicao(chave);

        } else if (nomeOperacao.equalsIgnoreCase("getEtiquetas")) {
            retorno = getEtiquetas(chave, parametros);

        } else if (nomeOperacao.equalsIgnoreCase("validarExamesLote")) {
            retorno = validarExamesLote(chave, parametros);
        } else {
            retorno = "<erro>Comando não encontrado</erro>";
        }
        conexao.shutdown();
        return retorno;
    }

    /**
     * inclui o código da filial e convênio a uma String que codifica o mesmo em um long e em seguida criptografa o
     * resultado.
     *
     * @param filial Código da filial
     * @param convenio Código do convênio
     * @return String criptografada
     */
    private String gerarChave(String filial, String convenio) {
        String s = Funcoes.preencheZero(filial, 3);
        s += Funcoes.preencheZero(convenio, 5);
        s = StringUtil.encriptar(Long.parseLong(s));
        return s;
    }

    /**
     * Olha para o campo chave e valida se corresponde a um número válido. Válido é qualquer número que, depois de
     * desencriptado e completado com zeros, tenha 8 dígitos.
     *
     * @param chave o campo chave que será verificado
     * @return Se a chave é válida ou não
     */
    private boolean validaChave(String chave) {
        try {
            String s = Long.toString(StringUtil.desencriptar(chave));
            s = Funcoes.preencheVazio(s, "0", 8, 1);
            return s.length() == 8;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Verifica se o hash da operação é consistente, ou seja, se o código hash foi calculado usando a String informada
     *
     * @param hash O código hash gerado em algum momento
     * @param operacao uma String com a operação, em formato xml, que pode ser usada para gerar o código hash
     * @return true se o hash confere com a operação, false caso contrário.
     */
    private boolean validaHash(String hash, String operacao) {
        try {
            String h = StringUtil.calcularCodigoHash(operacao);
            return h.equals(hash);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Gera um código hash que corresponde a uma String informada. Se a String é alterada, o código hash correspondente
     * também deve ser alterado.
     *
     * @param xml String para a qual deve ser gerado um código hash
     * @return O código hash, ou uma String vazia se não for possível calculá-lo.
     */
    private String gerarHash(String xml) {
        String hash = "";
        try {
            hash = StringUtil.calcularCodigoHash(xml);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Monta o XML de retorno
     *
     * @param versao Versão da operação solicitada
     * @param operacao Nome da operação solicitada
     * @param parametros Se a operação retornar algum parâmetro, o XML deles em uma String.
     * @return um String em formato XML com a operação que está retornando e uma hash code para validar a string
     */
    private String montaXmlRetorno(String versao, String operacao, String parametros) {
        StringBuilder xmlOperacao = new StringBuilder();
        xmlOperacao.append("<nome>").append(operacao).append("</nome>");
        xmlOperacao.append("<versao>").append(versao).append("</versao>");
        xmlOperacao.append("<retorno>").append(parametros).append("</retorno>");
        String xmlOperacaoCodif = StringUtil.tratarEntidadesHTML(xmlOperacao.toString(), false, true);
        return "<operacao>" + xmlOperacaoCodif + "</operacao>"
                + "<hash>" + gerarHash(xmlOperacaoCodif) + "</hash>";
    }

    /**
     * Extrai o código do convênio de uma chave.
     *
     * @param chave a chave criptografada de onde os dados serão extraídos
     * @return o código do convênio
     */
    private String pegaConvenioChave(String chave) {
        String s = Long.toString(StringUtil.desencriptar(chave));
        s = Funcoes.preencheVazio(s, "0", 8, 1);
        s = s.substring(3);
        return Integer.toString(Integer.parseInt(s));
    }

    /**
     * Extrai o código da filial de uma chave.
     *
     * @param chave a chave criptografada de onde os dados serão extraídos
     * @return o código da filial
     */
    private String pegaFilialChave(String chave) {
        String s = Long.toString(StringUtil.desencriptar(chave));
        s = Funcoes.preencheVazio(s, "0", 8, 1);
        s = s.substring(0, 3);
        return Integer.toString(Integer.parseInt(s));
    }
}
