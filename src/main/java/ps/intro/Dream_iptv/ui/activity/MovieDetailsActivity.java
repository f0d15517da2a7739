package ps.intro.Dream_iptv.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder: a screen that the app opens; its own content is not part of this project.
 */
public class MovieDetailsActivity extends AppCompatActivity {
}
