/*
 * Immutable set of font, sizes and flags for laying out a digital signature and its image. Values
 * are set through the nested Builder, whose setters return the builder so calls can be chained;
 * build() hands the builder to the private constructor, which copies each field once. The class
 * also derives two values: the image width as a fraction of the signature width, and a shortened
 * font name. equals and hashCode both use all six fields, so two instances built with the same
 * values are equal and hash alike.
 */
package evtevex.laboratorio.configurador.pagina;

import evtevex.util.Funcoes;

import java.awt.Font;
import java.util.Objects;

public class DimensoesAssinaturaDigitalDTO {
	private final Font fonte;
	private final int larguraAssinatura;
	private final int larguraImagem;
	private final int alturaImagem;
	private final boolean estenderImagem;
	private final boolean exibirImagemAssinatura;

	private DimensoesAssinaturaDigitalDTO(Builder builder) {
		fonte = builder.fonte;
		larguraAssinatura = builder.larguraAssinatura;
		larguraImagem = builder.larguraImagem;
		alturaImagem = builder.alturaImagem;
		estenderImagem = builder.estenderImagem;
		exibirImagemAssinatura = builder.exibirImagemAssinatura;
	}

	public Font getFonte() {
		return fonte;
	}

	public int getLarguraAssinatura() {
		return larguraAssinatura;
	}

	public int getLarguraImagem() {
		return larguraImagem;
	}

	/**
	 * Divides image width by signature width, e.g. 50 / 200 gives 0.25; a signature width of zero
	 * or less returns 0 instead of dividing by zero.
	 */
	public float getProporcaoLarguraImagem() {
		return larguraAssinatura > 0 ? (float) larguraImagem / larguraAssinatura : 0f;
	}

	public int getAlturaImagem() {
		return alturaImagem;
	}

	public boolean isEstenderImagem() {
		return estenderImagem;
	}

	public boolean isExibirImagemAssinatura() {
		return exibirImagemAssinatura;
	}

	/**
	 * Keeps only the text before the first space, e.g. "Times New Roman" gives "Times"; a name
	 * without spaces or empty is returned as is. A font must have been set, since getName is
	 * called on it directly.
	 */
	public String getNomeFonte() {
		String nomeFonte = fonte.getName();
		if (!Funcoes.textoVazio(nomeFonte) && nomeFonte.contains(" ")) {
			String[] nomeFonteSeparado = nomeFonte.split(" ");
			nomeFonte = nomeFonteSeparado[0];
		}

		return nomeFonte;
	}

	@Override
	public int hashCode() {
		return Objects.hash(alturaImagem, estenderImagem, exibirImagemAssinatura, fonte, larguraAssinatura, larguraImagem);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DimensoesAssinaturaDigitalDTO other = (DimensoesAssinaturaDigitalDTO) obj;
		return alturaImagem == other.alturaImagem && estenderImagem == other.estenderImagem
				&& exibirImagemAssinatura == other.exibirImagemAssinatura && Objects.equals(fonte, other.fonte)
				&& larguraAssinatura == other.larguraAssinatura && larguraImagem == other.larguraImagem;
	}

	/**
	 * Fields not set before build() stay null, 0 or false. Each build() copies the current values,
	 * so the builder can be changed and reused without affecting objects already built.
	 */
	public static class Builder {
		private Font fonte;
		private int larguraAssinatura;
		private int larguraImagem;
		private int alturaImagem;
		private boolean estenderImagem;
		private boolean exibirImagemAssinatura;

		public Builder fonte(Font fonte) {
			this.fonte = fonte;

			return this;
		}

		public Builder larguraAssinatura(int larguraAssinatura) {
			this.larguraAssinatura = larguraAssinatura;

			return this;
		}

		public Builder larguraImagem(int larguraImagem) {
			this.larguraImagem = larguraImagem;

			return this;
		}

		public Builder alturaImagem(int alturaImagem) {
			this.alturaImagem = alturaImagem;

			return this;
		}

		public Builder estenderImagem(boolean estenderImagem) {
			this.estenderImagem = estenderImagem;

			return this;
		}

		public Builder exibirImagemAssinatura(boolean exibirImagemAssinatura) {
			this.exibirImagemAssinatura = exibirImagemAssinatura;

			return this;
		}

		public DimensoesAssinaturaDigitalDTO build() {
			return new DimensoesAssinaturaDigitalDTO(this);
		}
	}

}
