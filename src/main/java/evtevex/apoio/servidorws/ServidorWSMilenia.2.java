package evtevex.apoio.servidorws;

import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Answers web service calls for versions 1.0 and 1.1 of the exchange. Each call takes its filial
 * and convenio from chave and wraps its reply with montaXmlRetorno.
 */
public class ServidorWSMilenia implements IServidorWS {
    /**
     * Shared by every method for statements, arquivaSQL and anulaSQL. It starts as null, so it
     * must be set before enviarPaciente runs, or getStatement, called outside the try, throws
     * NullPointerException.
     */
    Conexao conexao = null;

    /**
     * Reads codigoExame and codigoMaterial from the parameters. A repeated name keeps its last
     * value and an absent one stays empty. Versions other than 1.0 and 1.1 pass an empty body to
     * montaXmlRetorno.
     */
    private String getExame(String chave, String versao, String[] parametros) {
        String convenio = pegaConvenioChave(chave);
        String filial = pegaFilialChave(chave);
        String exame = "";
        String material = "";
        for (String s : parametros) {
            if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigoExame")) {
                exame = StringUtil.getValor(s, "valor");
            } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigoMaterial")) {
                material = StringUtil.getValor(s, "valor");
            }
        }
        String xml = "";
        if (versao.equalsIgnoreCase("1.0")) {
            xml = xmlExameVersao1_0(filial, convenio, exame, material).getXML();
        } else if (versao.equalsIgnoreCase("1.1")) {
            xml = xmlExameVersao1_1(filial, convenio, exame, material).getXML();
        }
        return montaXmlRetorno(versao, "getExame", xml);
    }

    /**
     * Inserts or updates a patient identified by filial, convenio and the caller's own code
     * (codigoApoio). It replies with sucesso and the local pac_codigo, or with an error XML after
     * anulaSQL.
     */
    private String enviarPaciente(String chave, String versao, String[] parametros) {
        String filial = pegaFilialChave(chave);
        String convenio = pegaConvenioChave(chave);
        String codigoApoio = "";
        String codigo = "";
        String nome = "";
        String numeroEndereco = "";
        String dataNascimento = "";
        String idade = "";
        String sexo = "";
        String tipoIdade = "";
        String bairro = "";
        String vip = "";
        String grupoSangue = "";
        String fatorRH = "";
        String fatorDU = "";
        String cor = "";
        String observacao = "";
        String dadosClinicos = "";
        String peso = "";
        String matriculaConvenio = "";
        String titularConvenio = "";
        String profissao = "";
        String fumante = "";
        String diabetico = "";
        String rg = "";
        String cpf = "";
        String estadoCivil = "";
        String numeroFilhos = "";
        String dataHora = "";
        String dum = "";
        String cidade = "";
        String fax = "";
        String celular = "";
        String fone = "";
        String cep = "";
        String complemento = "";
        String endereco = "";
        String email = "";
        String medicoConselho = "";
        String medicoCrm = "";
        String medicoUf = "";
        String foneContato = "";
        String nomeContato = "";
        String mae = "";
        String pai = "";
        String malaDireta = "";
        String altura = "";
        String foneComercial = "";
        // Stays -1 when the patient already exists, because a sequence number is drawn only for a
        // new one. In that case gravaAutoCopiaPaciente receives the string "-1".
        long codigoOrigemPaciente = -1L;
        StringBuilder buf = new StringBuilder();
        escreverLog("Recebendo paciente para o convenio " + convenio + " na filial " + filial);
        // st carries the lookup, the sequence, the insert or update and gravaAutoCopiaPaciente.
        // st1 is used only for exportaWebPaciente. Both are closed in the finally block on every
        // path, including the returns.
        Statement st = conexao.getStatement();
        Statement st1 = conexao.getStatement();
        try {
            // Each parameter is matched by name, ignoring case. Unknown names are ignored, a
            // repeated name keeps its last value, and a field that is not sent stays as the empty
            // string.
            for (String s : parametros) {
                if (StringUtil.getValor(s, "nome").equalsIgnoreCase("codigo")) {
                    codigoApoio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nome")) {
                    nome = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("sexo")) {
                    sexo = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataNascimento")) {
                    dataNascimento = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("idade")) {
                    idade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("tipoIdade")) {
                    tipoIdade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("bairro")) {
                    bairro = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("vip")) {
                    vip = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("grupoSangue")) {
                    grupoSangue = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorRH")) {
                    fatorRH = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fatorDU")) {
                    fatorDU = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cor")) {
                    cor = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("observacao")) {
                    observacao = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dadosClinicos")) {
                    dadosClinicos = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("peso")) {
                    peso = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("matriculaConvenio")) {
                    matriculaConvenio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("titularConvenio")) {
                    titularConvenio = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("profissao")) {
                    profissao = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fumante")) {
                    fumante = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("diabetico")) {
                    diabetico = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("rg")) {
                    rg = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cpf")) {
                    cpf = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("estadoCivil")) {
                    estadoCivil = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroFilhos")) {
                    numeroFilhos = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dataHora")) {
                    dataHora = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("dum")) {
                    dum = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cidade")) {
                    cidade = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fax")) {
                    fax = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("celular")) {
                    celular = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fone")) {
                    fone = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("cep")) {
                    cep = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("complemento")) {
                    complemento = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("endereco")) {
                    endereco = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("numeroEndereco")) {
                    numeroEndereco = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("email")) {
                    email = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoConselho")) {
                    medicoConselho = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoCrm")) {
                    medicoCrm = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("medicoUf")) {
                    medicoUf = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneContato")) {
                    foneContato = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("nomeContato")) {
                    nomeContato = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("mae")) {
                    mae = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("pai")) {
                    pai = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("malaDireta")) {
                    malaDireta = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("altura")) {
                    altura = StringUtil.getValor(s, "valor");
                } else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("foneComercial")) {
                    foneComercial = StringUtil.getValor(s, "valor");
                }
            }
            // Procura o paciente ja cadastrado pelo codigo do apoiado
            buf.append("select pac_codigo from paciente where fil_codigo = ").append(filial);
            buf.append(" and con_codigo = ").append(convenio);
            // Only the caller's code is quoted; filial and convenio are appended as bare numbers.
            buf.append(" and pac_codigoapoiado = '").append(StringUtil.textoDB(codigoApoio)).append("'");
            ResultSet rs = null;
            try {
                rs = st.executeQuery(buf.toString());
                // Only the first row is read. If several patients share this caller code for the
                // same filial and convenio, the others are ignored.
                if (rs.next()) {
                    codigo = rs.getString("pac_codigo");
                }
            } finally {
                // Closed here because st is reused below for the sequence and for the insert or
                // update.
                if (rs != null) {
                    rs.close();
                }
            }
            // No row matched the caller's code, so a new pac_codigo is drawn from the paciente
            // sequence of this filial.
            if (Funcoes.textoVazio(codigo)) {
                buf.setLength(0);
                // The raw sequence value is kept in codigoOrigemPaciente, while codigo holds the
                // formatted form used in SQL. The flag passed is true unless the integration type
                // is "N".
                codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(st, "paciente", filial));
                codigo = DBUtil.formatarValorParaIntegracao(filial, String.valueOf(codigoOrigemPaciente),
                        !ParametrosGerais.getTipoIntegracao().equals("N"), 7);
                // Version 1.0 stores only identification fields, and everything else parsed above
                // is dropped. Civil status is fixed to 'I', and both timestamps come from the
                // database clock.
                if (versao.equalsIgnoreCase("1.0")) {
                    // Values below are matched to this column list only by position, so the two
                    // must stay in the same order.
                    buf.append("insert into paciente (fil_codigo, pac_codigo, con_codigo, pac_nome, pac_sexo, pac_estcivil, pac_datanasc, pac_idade, pac_anomes,");
                    buf.append(" usr_codigo, pac_senhaweb, pac_codigoapoiado, pac_datahora, usr_codalteracao, pac_datahoraalteracao) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append("'").append(StringUtil.textoDB(nome)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(sexo)).append("', ");
                    buf.append("'I', ");
                    buf.append("'").append(StringUtil.textoDB(dataNascimento)).append("', ");
                    buf.append(numeroDB(idade)).append(", ");
                    // tipoIdade is stored in pac_anomes.
                    buf.append("'").append(StringUtil.textoDB(tipoIdade)).append("',");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("', '");
                    buf.append(StringUtil.textoDB(codigoApoio)).append("',");
                    buf.append("current_timestamp,");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("current_timestamp");
                    buf.append(")");
                } else if (versao.equalsIgnoreCase("1.1")) {
                    // Same rule as version 1.0: values are appended in the exact order of this
                    // column list, so adding or moving a column means changing both.
                    buf.append("insert into paciente (fil_codigo, pac_codigo, bai_codigo, pac_nome, pac_sexo, ");
                    buf.append("pac_datanasc, pac_vip, pac_grpsangue, pac_fatorrh, pac_fatordu, ");
                    buf.append("pac_cor, pac_observ, pac_dadoclinico, pac_peso, pac_altura, ");
                    buf.append("pac_matricconv, pac_titularconv, pac_profissao, pac_fumante, ");
                    buf.append("pac_diabetico, pac_rg, pac_cpf, pac_estcivil, pac_numfilho, ");
                    buf.append("pac_datahora, pac_dum, cid_codigo, pac_fax, pac_celular, ");
                    buf.append("pac_fonecomercial, pac_fone, pac_cep, pac_complemento, ");
                    buf.append("pac_endereco, pac_numeroendereco, pac_email, pac_anomes, pac_idade, con_codigo, ");
                    buf.append("med_conselho, med_crm, med_uf, pac_fonecontato, pac_nomecontato, ");
                    buf.append("pac_mae, pac_pai, pac_maladireta, pac_codigoapoiado, usr_codigo, pac_senhaweb,");
                    buf.append("usr_codalteracao, pac_datahoraalteracao) values (");
                    buf.append(filial).append(",");
                    buf.append(codigo).append(", ");
                    buf.append("'").append(StringUtil.textoDB(bairro)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(nome)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(sexo)).append("', ");
                    // Empty dates and empty optional numbers are written as NULL instead of an
                    // empty literal.
                    buf.append(Funcoes.textoVazio(dataNascimento) ? "null" : "'" + StringUtil.textoDB(dataNascimento) + "'").append(", ");
                    buf.append(numeroDB(vip)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(grupoSangue)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(fatorRH)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(fatorDU)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(cor)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(observacao)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(dadosClinicos)).append("', ");
                    buf.append(Funcoes.textoVazio(peso) ? "null" : numeroDB(peso)).append(", ");
                    buf.append(Funcoes.textoVazio(altura) ? "null" : numeroDB(altura)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(matriculaConvenio)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(titularConvenio)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(profissao)).append("', ");
                    // Only "T", in any case, maps to 'S'. Any other value, including an absent
                    // one, stores 'N'.
                    buf.append("'").append(fumante != null && fumante.equalsIgnoreCase("T") ? "S" : "N").append("', ");
                    buf.append("'").append(diabetico != null && diabetico.equalsIgnoreCase("T") ? "S" : "N")
                            .append("', ");
                    buf.append("'").append(StringUtil.textoDB(rg)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(cpf)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(estadoCivil)).append("', ");
                    buf.append(Funcoes.textoVazio(numeroFilhos) ? "null" : numeroDB(numeroFilhos)).append(", ");
                    // pac_datahora takes the caller's dataHora, not the database clock used by
                    // version 1.0.
                    buf.append("'").append(StringUtil.textoDB(dataHora)).append("', ");
                    buf.append(Funcoes.textoVazio(dum) ? "null" : "'" + StringUtil.textoDB(dum) + "'").append(", ");
                    buf.append(Funcoes.textoVazio(cidade) ? "null" : numeroDB(cidade)).append(", ");
                    buf.append("'").append(StringUtil.textoDB(fax)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(celular)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(foneComercial)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(fone)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(cep)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(complemento)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(endereco)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(numeroEndereco)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(email)).append("', ");
                    // pac_anomes again receives tipoIdade, placed ahead of pac_idade to match the
                    // column list.
                    buf.append("'").append(StringUtil.textoDB(tipoIdade)).append("', ");
                    buf.append(numeroDB(idade)).append(", ");
                    buf.append(convenio).append(", ");
                    buf.append("'").append(StringUtil.textoDB(medicoConselho)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(medicoCrm)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(medicoUf)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(foneContato)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(nomeContato)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(mae)).append("', ");
                    buf.append("'").append(StringUtil.textoDB(pai)).append("', ");
                    buf.append(numeroDB(malaDireta)).append(", '");
                    buf.append(StringUtil.textoDB(codigoApoio)).append("', ");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("'").append(Funcoes.gerarSenhaWeb()).append("',");
                    buf.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
                    buf.append("current_timestamp");
                    buf.append(")");
                }
            } else if (versao.equalsIgnoreCase("1.1")) {
                // Paciente ja existe: atualiza o cadastro
                buf.setLength(0);
                // Runs only for version 1.1. The row is addressed by filial and the pac_codigo
                // found in the lookup. Unlike the insert, dates here are always written as quoted
                // literals.
                buf.append("update paciente set ");
                buf.append("bai_codigo = ").append(numeroDB(bairro)).append(", ");
                buf.append("pac_nome = ").append("'").append(StringUtil.textoDB(nome)).append("', ");
                buf.append("pac_sexo = ").append("'").append(StringUtil.textoDB(sexo)).append("', ");
                buf.append("pac_datanasc = ").append("'").append(StringUtil.textoDB(dataNascimento)).append("', ");
                buf.append("pac_vip = ").append(numeroDB(vip)).append(", ");
                buf.append("pac_grpsangue = ").append("'").append(StringUtil.textoDB(grupoSangue)).append("', ");
                buf.append("pac_fatorrh = ").append("'").append(StringUtil.textoDB(fatorRH)).append("', ");
                buf.append("pac_fatordu = ").append("'").append(StringUtil.textoDB(fatorDU)).append("', ");
                buf.append("pac_cor = ").append("'").append(StringUtil.textoDB(cor)).append("', ");
                buf.append("pac_observ = ").append("'").append(StringUtil.textoDB(observacao)).append("', ");
                buf.append("pac_dadoclinico = ").append("'").append(StringUtil.textoDB(dadosClinicos)).append("', ");
                buf.append("pac_peso = ").append(numeroDB(peso)).append(", ");
                buf.append("pac_altura = ").append(numeroDB(altura)).append(", ");
                buf.append("pac_matricconv = ").append("'").append(StringUtil.textoDB(matriculaConvenio)).append("', ");
                buf.append("pac_titularconv = ").append("'").append(StringUtil.textoDB(titularConvenio)).append("', ");
                buf.append("pac_profissao = ").append("'").append(StringUtil.textoDB(profissao)).append("', ");
                buf.append("pac_fumante = '").append(fumante != null && fumante.equalsIgnoreCase("T") ? "S" : "N")
                        .append("', ");
                buf.append("pac_diabetico = '").append(diabetico != null && diabetico.equalsIgnoreCase("T") ? "S" : "N")
                        .append("', ");
                buf.append("pac_rg = ").append("'").append(StringUtil.textoDB(rg)).append("', ");
                buf.append("pac_cpf = ").append("'").append(StringUtil.textoDB(cpf)).append("', ");
                buf.append("pac_estcivil = ").append("'").append(StringUtil.textoDB(estadoCivil)).append("', ");
                buf.append("pac_numfilho = ").append(numeroDB(numeroFilhos)).append(", ");
                // The alteration timestamp comes from the caller's dataHora and the user from
                // usuarioPadraoRMI. pac_datahora itself is left as first stored.
                buf.append("pac_datahoraalteracao = ").append("'").append(StringUtil.textoDB(dataHora)).append("', ");
                buf.append("usr_codalteracao = '").append(ParametrosLocais.getParametro("usuarioPadraoRMI"))
                        .append("', ");
                buf.append("pac_dum = ").append("'").append(StringUtil.textoDB(dum)).append("', ");
                buf.append("cid_codigo = ").append(numeroDB(cidade)).append(", ");
                buf.append("pac_fax = ").append("'").append(StringUtil.textoDB(fax)).append("', ");
                buf.append("pac_celular = ").append("'").append(StringUtil.textoDB(celular)).append("', ");
                buf.append("pac_fonecomercial = ").append("'").append(StringUtil.textoDB(foneComercial)).append("', ");
                buf.append("pac_fone = ").append("'").append(StringUtil.textoDB(fone)).append("', ");
                buf.append("pac_cep = ").append("'").append(StringUtil.textoDB(cep)).append("', ");
                buf.append("pac_complemento = ").append("'").append(StringUtil.textoDB(complemento)).append("', ");
                buf.append("pac_endereco = ").append("'").append(StringUtil.textoDB(endereco)).append("', ");
                buf.append("pac_numeroendereco = ").append("'").append(StringUtil.textoDB(numeroEndereco)).append("', ");
                buf.append("pac_email = ").append("'").append(StringUtil.textoDB(email)).append("', ");
                buf.append("pac_anomes = ").append("'").append(StringUtil.textoDB(tipoIdade)).append("', ");
                buf.append("pac_idade = ").append(numeroDB(idade)).append(", ");
                // Rewritten with the same convenio used in the lookup, so it does not change for a
                // row found there.
                buf.append("con_codigo = ").append(convenio).append(", ");
                buf.append("med_conselho = ").append("'").append(StringUtil.textoDB(medicoConselho)).append("', ");
                buf.append("med_crm = ").append("'").append(StringUtil.textoDB(medicoCrm)).append("', ");
                buf.append("med_uf = ").append("'").append(StringUtil.textoDB(medicoUf)).append("', ");
                buf.append("pac_fonecontato = ").append("'").append(StringUtil.textoDB(foneContato)).append("', ");
                buf.append("pac_nomecontato = ").append("'").append(StringUtil.textoDB(nomeContato)).append("', ");
                buf.append("pac_mae = ").append("'").append(StringUtil.textoDB(mae)).append("', ");
                buf.append("pac_pai = ").append("'").append(StringUtil.textoDB(pai)).append("', ");
                buf.append("pac_maladireta = ").append(numeroDB(malaDireta));
                buf.append(" where fil_codigo = ").append(filial);
                buf.append(" and pac_codigo = ").append(codigo);
            }
            // Logged before it runs, so a failing statement still leaves its text in the log.
            escreverLog(buf.toString());
            st.executeUpdate(buf.toString());
            // Both Util calls run after the write and inside the same try, so a failure in either
            // also leads to anulaSQL.
            Util.gravaAutoCopiaPaciente(filial, codigo, String.valueOf(codigoOrigemPaciente), true, st);
            Util.exportaWebPaciente(filial, codigo, true, st1);
            escreverLog(codigo);
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.abrir("parametros");
            xml.abrir("parametro");
            xml.escrever("nome", "sucesso");
            xml.escrever("tipo", "boolean");
            xml.escrever("valor", "true");
            xml.fechar("parametro");
            xml.abrir("parametro");
            // Either the code just generated or the one found by the lookup.
            xml.escrever("nome", "codigoEvtevex");
            xml.escrever("tipo", "numero");
            xml.escrever("valor", codigo);
            xml.fechar("parametro");
            xml.fechar("parametros");
            // Reached only after the write and both Util calls succeed. Every caught exception
            // calls anulaSQL instead.
            conexao.arquivaSQL();
            return montaXmlRetorno(versao, "enviarPaciente", xml.getXML());
        } catch (SQLException e) {
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // For SQL errors the reply carries the message, the stack trace and whatever buf held
            // when the error occurred: the lookup, an empty buffer after the sequence step, or the
            // write.
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            tmp.append(buf.toString());
            return "<erro> Erro ao receber lote do conv\u00eanio</erro><messagem>" + tmp.toString() + "</mensagem>";
        } catch (Exception e) {
            try {
                conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            // Other errors, such as a NumberFormatException from numeroDB or Long.parseLong,
            // return the message and stack trace without the SQL text.
            StringBuilder tmp = new StringBuilder();
            tmp.append(e.getMessage()).append("\n");
            for (StackTraceElement s : e.getStackTrace()) {
                tmp.append(s.toString()).append("\n");
            }
            return "<erro> Erro ao receber lote do conv\u00eanio</erro><messagem>" + tmp.toString() + "</mensagem>";
        } finally {
            conexao.fecharStatement(st);
            conexao.fecharStatement(st1);
        }
    }

    /**
     * Checks a value that is spliced into SQL without quotes and returns it unchanged and
     * untrimmed. A null return is appended by StringBuilder as the text null, giving an SQL NULL.
     * Empty text and the words null, true and false pass through without a check. Anything else
     * must parse as BigDecimal, so "12.5" and " 3 " pass while "12,5" throws
     * NumberFormatException.
     */
    private static String numeroDB(String valor) {
        if (valor == null) {
            return null;
        }
        String v = valor.trim();
        if (v.isEmpty() || v.equalsIgnoreCase("null") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
            return valor;
        }
        // The result is discarded; the constructor runs only so that non-numeric input throws. In
        // enviarPaciente that exception lands in the generic catch, which calls anulaSQL and
        // returns the error XML.
        new BigDecimal(v);
        return valor;
    }
}
