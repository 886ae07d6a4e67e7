/*
 * Models one Sérgio Franco exam, with its code, description, layout date and list of result
 * fields, and converts it to and from the nested XML that is stored per exam in the database.
 * getXML writes sfranco > exame > codigo, descricao, data-layout and campos, and the XML
 * constructor reads the same tags back, so the two must change together. Static helpers load the
 * saved XML of one exam or all exams of a branch and external lab. Equality uses only the code,
 * ignoring case, which lets sets compare old and new imports by code.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ExameSFranco
{
	public static final String TAG_SFRANCO = "sfranco";
	public static final String TAG_EXAME = "exame";
	public static final String TAG_CODIGO = "codigo";
	public static final String TAG_DESCRICAO = "descricao";
	public static final String TAG_DATA_LAYOUT = "data-layout";
	public static final String TAG_CAMPOS = "campos";

	private String codigo;
	private String descricao;
	private Date dataLayout;
	private List<CampoSFranco> campos;
	/** Material usado quando o código do exame não termina com um código de material conhecido */
	private MaterialSFranco materialPadrao = MaterialSFranco.Miscelania;

	public ExameSFranco(String codigo, String descricao)
	{
		this.campos = new ArrayList<CampoSFranco>();
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * The field list is created before setXML runs, because parsing appends each field to it.
	 */
	public ExameSFranco(String xml)
	{
		this.campos = new ArrayList<CampoSFranco>();
		setXML(xml);
	}

	/**
	 * Returns an empty string when no row matches or the query fails; failures are shown through
	 * ErrorLogger rather than thrown.
	 */
	public static String getXmlSalvo(int filial, int codigoLabExterno, String codigo)
	{
		String xml = "";
		String sql = "select sgf_xml from examessergiofranco franco where fil_codigo = ? and lae_codigo = ? and sgf_codigo = ?";
		PreparedStatement prst = Conexao.getPreparedStatement(sql);
		try
		{
			prst.setInt(1, filial);
			prst.setInt(2, codigoLabExterno);
			prst.setString(3, codigo);
			ResultSet rs = prst.executeQuery();
			if (rs.next())
			{
				xml = rs.getString("sgf_xml");
			}
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameSFranco: 53");
		}
		finally
		{
			try
			{
				prst.close();
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameSFranco: 64");
			}
		}
		return xml;
	}

	public String getCodigo()
	{
		return this.codigo;
	}

	public void setCodigo(String codigo)
	{
		this.codigo = codigo;
	}

	public String getDescricao()
	{
		return this.descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	/**
	 * Takes the last two characters of the code as the material code and falls back to the default
	 * material when the enum does not know them; for example "GLICOSA" gives "SA", while "HEMO12"
	 * gives "12", which is unknown, so "MI" is returned. When Funcoes.textoVazio reports the code
	 * as empty, the result is null.
	 */
	public String getMaterialCodigo()
	{
		if (!Funcoes.textoVazio(codigo))
		{
			String codigoMaterial = codigo.substring(codigo.length() - 2);
			return MaterialSFranco.existeCodigo(codigoMaterial) ? codigoMaterial : materialPadrao.getCodigo();
		}
		return null;
	}

	/**
	 * The material code here is either a known code or the default "MI", so the lookup finds a
	 * description whenever a code exists.
	 */
	public String getMaterialDescricao()
	{
		if (!Funcoes.textoVazio(getMaterialCodigo()))
		{
			return MaterialSFranco.getDescricaoByCodigo(getMaterialCodigo());
		}
		return null;
	}

	public Date getDataLayout()
	{
		return this.dataLayout;
	}

	public void setDataLayout(Date dataLayout)
	{
		this.dataLayout = dataLayout;
	}

	public List<CampoSFranco> getCampos()
	{
		return this.campos;
	}

	public void setCampos(List<CampoSFranco> campos)
	{
		this.campos = campos;
	}

	/**
	 * The LinkedHashSet keeps the order of sgf_codigo from the query, and rows whose codes match
	 * ignoring case collapse to the first one read. On an error the exams read so far are
	 * returned.
	 */
	public static Set<ExameSFranco> getExames(int filial, int codigoLabExterno)
	{
		Set<ExameSFranco> exames = new LinkedHashSet<ExameSFranco>();
		String sql = "select sgf_xml from examessergiofranco where fil_codigo = ? and lae_codigo = ? order by sgf_codigo";
		PreparedStatement prst = Conexao.getPreparedStatement(sql);
		try
		{
			prst.setInt(1, filial);
			prst.setInt(2, codigoLabExterno);
			ResultSet rs = prst.executeQuery();
			while (rs.next())
			{
				exames.add(new ExameSFranco(rs.getString("sgf_xml")));
			}
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameSFranco: 53");
		}
		finally
		{
			try
			{
				prst.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return exames;
	}

	/**
	 * Each field writes its own element through CampoSFranco.escreveXml inside campos. If the
	 * builder throws, the error is shown and whatever the builder already holds is returned.
	 */
	public String getXML()
	{
		XMLStringBuilder xml = new XMLStringBuilder();
		try
		{
			xml.abrir(TAG_SFRANCO);
			xml.abrir(TAG_EXAME);
			xml.escrever(TAG_CODIGO, getCodigo());
			xml.escrever(TAG_DESCRICAO, getDescricao());
			xml.escrever(TAG_DATA_LAYOUT, Funcoes.formataData(getDataLayout()));
			xml.abrir(TAG_CAMPOS);
			for (CampoSFranco campo : campos)
			{
				campo.escreveXml(xml);
			}
			xml.fechar(TAG_CAMPOS);
			xml.fechar(TAG_EXAME);
			xml.fechar(TAG_SFRANCO);
		}
		catch (XMLStringBuilderException e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExameSFranco: 180");
		}
		return xml.getXML();
	}

	/**
	 * The layout date is set only when its tag has non-blank text, otherwise it stays null. Fields
	 * are taken from the campos tag of the whole XML, not only from the exame section.
	 */
	private void setXML(String xml)
	{
		String exame = StringUtil.getValor(xml, TAG_EXAME);
		this.codigo = StringUtil.getValor(exame, TAG_CODIGO);
		this.descricao = StringUtil.getValor(exame, TAG_DESCRICAO);
		if ((StringUtil.getValor(exame, TAG_DATA_LAYOUT) != null) && !StringUtil.getValor(exame, TAG_DATA_LAYOUT).trim().isEmpty())
		{
			this.dataLayout = Funcoes.stringToDate(StringUtil.getValor(exame, TAG_DATA_LAYOUT));
		}
		for (String xmlCampo : StringUtil.getValores(StringUtil.getValor(xml, TAG_CAMPOS), "campo", true))
		{
			campos.add(new CampoSFranco(xmlCampo));
		}
	}

	/**
	 * Valid only when the sfranco tag and an exame tag inside it both have non-blank content.
	 */
	public static boolean isXmlValido(String xml)
	{
		boolean retorno = false;
		String valorSf = StringUtil.getValor(xml, TAG_SFRANCO);
		if (valorSf != null && valorSf.trim().length() > 0)
		{
			String valorExame = StringUtil.getValor(valorSf, TAG_EXAME);
			if (valorExame != null && valorExame.trim().length() > 0)
			{
				retorno = true;
			}
		}
		return retorno;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Matches by code ignoring case; hashCode upper-cases the code so that equal exams share a
		// hash.
		if (obj instanceof ExameSFranco)
		{
			ExameSFranco outroExame = (ExameSFranco) obj;
			return outroExame.getCodigo().equalsIgnoreCase(this.codigo);
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		return this.codigo.toUpperCase().hashCode();
	}
}
