/*
 * Stand-in for the certificate SDK's client (com.obrenor.raapi), which cannot be had here: a small
 * working certificate store on BouncyCastle with the members the app calls. Keys and certificates
 * live in the app's files folder. SetLicense is the SDK's licence check: it always refuses.
 */
package com.obrenor.raapi.implement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class ClientForAndroid {
	private static final Provider BC = new BouncyCastleProvider();

	/** used by PollingTask */
	Handler handler = new Handler(Looper.getMainLooper());
	long interval = 1000;
	Object pending;

	private final File store;
	private String lastError = "";

	public ClientForAndroid(Context context) {
		store = new File(context.getFilesDir(), "raapi");
		store.mkdirs();
	}

	void handleOnTransmit(Object pending) {
		this.pending = null;
	}

	public boolean SetLicense(String license) {
		lastError = "licence refused";
		return false;
	}

	private Properties pins() throws IOException {
		Properties p = new Properties();
		File f = new File(store, "pin.properties");
		if (f.exists()) {
			FileInputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	private void savePins(Properties p) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(store, "pin.properties"));
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	/** Sets the admin PIN when none is set yet (or when the old one is given). */
	public boolean CSetAdminPIN(String oldPin, String newPin, int flag) {
		try {
			Properties p = pins();
			String admin = p.getProperty("admin");
			if (admin != null && !admin.equals(oldPin)) {
				lastError = "admin PIN mismatch";
				return false;
			}
			p.setProperty("admin", newPin);
			savePins(p);
			return true;
		} catch (IOException e) {
			lastError = e.toString();
			return false;
		}
	}

	/** Sets the user PIN, authorised by the admin PIN. */
	public boolean CInitUserPIN(String adminPin, String userPin) {
		try {
			Properties p = pins();
			if (!adminPin.equals(p.getProperty("admin"))) {
				lastError = "admin PIN mismatch";
				return false;
			}
			p.setProperty("user", userPin);
			savePins(p);
			return true;
		} catch (IOException e) {
			lastError = e.toString();
			return false;
		}
	}

	public boolean VerifyUserPIN(String container, String pin, int flag) {
		try {
			return pin != null && pin.equals(pins().getProperty("user"));
		} catch (IOException e) {
			lastError = e.toString();
			return false;
		}
	}

	/**
	 * Makes a key pair (kept in the store under a new id) and returns a PKCS#10 request for CN=subject,
	 * base64 of its DER.
	 */
	public String GenCSR(String container, String subject, String ou, String o, String c, int bits, String alg) {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
			kpg.initialize(bits);
			KeyPair kp = kpg.generateKeyPair();
			String id = UUID.randomUUID().toString().replace("-", "");
			write(new File(store, id + ".key"), kp.getPrivate().getEncoded());
			write(new File(store, id + ".pub"), kp.getPublic().getEncoded());
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(kp.getPrivate());
			PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(new X500Name("CN=" + subject), kp.getPublic()).build(signer);
			lastError = "";
			return Base64.encodeToString(csr.getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			lastError = e.toString();
			return "";
		}
	}

	/** Installs a certificate (base64 DER or PEM) issued for a key of the store: 0 on success. */
	public int ImportCert(String container, String cert) {
		try {
			X509Certificate x509 = parse(cert);
			for (File pub : listFiles(".pub")) {
				if (java.util.Arrays.equals(read(pub), x509.getPublicKey().getEncoded())) {
					String id = pub.getName().replace(".pub", "");
					write(new File(store, id + ".cer"), x509.getEncoded());
					lastError = "";
					return 0;
				}
			}
			lastError = "no key for this certificate";
			return 2;
		} catch (Exception e) {
			lastError = e.toString();
			return 1;
		}
	}

	/** Ids of the installed certificates, at most max. */
	public String[] FilterCert(String issuer, String subject, String sn, int from, int max) {
		List<String> ids = new ArrayList<String>();
		for (File cer : listFiles(".cer")) {
			if (ids.size() < max) {
				ids.add(cer.getName().replace(".cer", ""));
			}
		}
		return ids.toArray(new String[0]);
	}

	public String GetCertSerialNumber(String id) {
		X509Certificate cert = cert(id);
		return cert == null ? "" : cert.getSerialNumber().toString(16).toUpperCase();
	}

	public String GetCertSubject(String id) {
		X509Certificate cert = cert(id);
		return cert == null ? "" : cert.getSubjectX500Principal().getName();
	}

	/** Detached CMS (PKCS#7) signature of data with the certificate's key, base64. */
	public String SignMessageBYTE(byte[] data, String id, String digest, int flag) {
		try {
			X509Certificate cert = cert(id);
			if (cert == null) {
				lastError = "no certificate " + id;
				return "";
			}
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(read(new File(store, id + ".key"))));
			ContentSigner signer = new JcaContentSignerBuilder(digest + "withRSA").setProvider(BC).build(key);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(signer, cert));
			gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			CMSSignedData signed = gen.generate(new CMSProcessableByteArray(data), false);
			lastError = "";
			return Base64.encodeToString(signed.getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			lastError = e.toString();
			return "";
		}
	}

	public String GetLastErrInfo() {
		return lastError;
	}

	private X509Certificate cert(String id) {
		try {
			File f = new File(store, id + ".cer");
			return f.exists() ? parse(Base64.encodeToString(read(f), Base64.NO_WRAP)) : null;
		} catch (Exception e) {
			lastError = e.toString();
			return null;
		}
	}

	private static X509Certificate parse(String cert) throws Exception {
		String body = cert.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.decode(body, Base64.DEFAULT)));
	}

	private List<File> listFiles(String suffix) {
		List<File> files = new ArrayList<File>();
		File[] all = store.listFiles();
		if (all != null) {
			for (File f : all) {
				if (f.getName().endsWith(suffix)) {
					files.add(f);
				}
			}
		}
		Collections.sort(files);
		return files;
	}

	private static byte[] read(File f) throws IOException {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	private static void write(File f, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
